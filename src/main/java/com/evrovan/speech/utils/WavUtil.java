package com.evrovan.speech.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * WAV files of the recorder's audio: 16-bit PCM, mono, 16 kHz.
 */
public class WavUtil {
    public static final int SAMPLE_RATE = 16000;

    /**
     * Writes a 44-byte WAV header and the PCM, whose samples are in the given byte order (a WAV
     * file's are little-endian).
     */
    public static void constructWav(OutputStream out, ByteOrder order, byte[] pcm) throws IOException {
        int size = pcm.length & ~1;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes("US-ASCII")).putInt(36 + size).put("WAVEfmt ".getBytes("US-ASCII"));
        // format chunk: PCM, channels, sample rate, byte rate, block align, bits per sample
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes("US-ASCII")).putInt(size);
        ByteBuffer samples = ByteBuffer.wrap(pcm, 0, size).order(order);
        while (samples.hasRemaining()) {
            wav.putShort(samples.getShort());
        }
        out.write(wav.array());
    }
}
