/*
 * Stand-in for the Sogou input method's Speex codec (not the real native library): it hands on to
 * JSpeex (Debian's libjspeex-java, org.xiph.speex). open(quality, enhance, complexity, band, state)
 * sets up one encoder and one decoder: band 0 is narrowband (8 kHz), 1 wideband (16 kHz), 2
 * ultra-wideband (32 kHz). Speex at a fixed quality gives every 20 ms frame the same number of
 * bytes, so decode cuts a run of frames back into frames by that size. The state array of the
 * native codec is not needed here; lowRate is one rate only.
 */
package com.sohu.inputmethod.voice.encode;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.StreamCorruptedException;

public class SpeexIMEInterface {
	private SpeexEncoder encoder;
	private SpeexDecoder decoder;
	private int frameSize;
	private int frameBytes;

	public long open(int quality, int enhance, int complexity, int band, byte[] state) {
		encoder = new SpeexEncoder();
		decoder = new SpeexDecoder();
		int rate = 8000 << band;
		if (!encoder.init(band, quality, rate, 1) || !decoder.init(band, rate, 1, enhance != 0)) {
			return 0;
		}
		encoder.getEncoder().setComplexity(complexity);
		frameSize = encoder.getFrameSize();
		frameBytes = (encoder.getEncoder().getEncodedFrameSize() + 7) / 8;
		return 1;
	}

	/** the bytes that many samples take; a last part frame is padded with silence */
	public int getDestSize(boolean lowRate, int samples, byte[] state) {
		return encoder == null ? -1 : (samples + frameSize - 1) / frameSize * frameBytes;
	}

	public int encodeToRaw(short[] pcm, byte[] dest, boolean lowRate, byte[] state) {
		int size = 0;
		short[] frame = new short[frameSize];
		for (int i = 0; i < pcm.length; i += frameSize) {
			System.arraycopy(pcm, i, frame, 0, Math.min(frameSize, pcm.length - i));
			if (pcm.length - i < frameSize) {
				java.util.Arrays.fill(frame, pcm.length - i, frameSize, (short) 0);
			}
			encoder.processData(frame, 0, frameSize);
			size += encoder.getProcessedData(dest, size);
		}
		return size;
	}

	/** the samples of a run of frames this codec encoded, or null when it is not one */
	public short[] decode(byte[] data, byte[] state) {
		if (decoder == null || data.length % frameBytes != 0) {
			return null;
		}
		short[] pcm = new short[data.length / frameBytes * frameSize];
		try {
			for (int i = 0; i < data.length; i += frameBytes) {
				decoder.processData(data, i, frameBytes);
				decoder.getProcessedData(pcm, i / frameBytes * frameSize);
			}
		} catch (StreamCorruptedException e) {
			return null;
		}
		return pcm;
	}

	public void close(byte[] state) {
		encoder = null;
		decoder = null;
	}
}
