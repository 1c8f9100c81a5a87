package com.evrovan.speech.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.evrovan.speech.framework.RecognizeSession;
import com.evrovan.speech.utils.AudioSegmenter;
import com.evrovan.speech.utils.SampleRates;
import com.evrovan.speech.utils.SegmentResult;
import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;

import java.util.Arrays;

/**
 * Records the microphone for a session on its own thread, at the rate SampleRates gives the
 * audio format, and posts to the session's handler: 1 once recording, 4 with each raw frame, 2 when
 * AudioSegmenter first finds speech, 5 with each piece of the speech encoded with Speex (numbered
 * from 1, the last one negative) and 7 with an error code. Recording ends when the session's
 * recording is switched off (stopListening), after getBaseFrameCount() seconds, at the end of the
 * utterance (unless in continuous mode) or on cleanup; the session then closes its outputs.
 */
public class AudioRecorder implements Runnable {
	/** the microphone could not be recorded */
	public static final int ERROR_AUDIO = 1;
	/** the recording ended without speech */
	public static final int ERROR_NO_SPEECH = 5;

	private Handler handler;
	private int audioFormat;
	private boolean continuousMode;
	private RecognizeSession session;
	private volatile boolean released = false;

	public AudioRecorder(int audioFormat, TelephonyManager telephony, boolean continuousMode, RecognizeSession session,
			ConnectivityManager connectivity, Context context) {
		this.audioFormat = audioFormat;
		this.continuousMode = continuousMode;
		this.session = session;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void cleanup() {
		released = true;
	}

	@Override
	public void run() {
		int rate = SampleRates.getSampleRate(audioFormat);
		int frame = rate / 50; // one 20 ms Speex frame
		short[] buffer = new short[frame * 5];
		AudioRecord record = null;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(rate,
							AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), buffer.length * 8));
			record.startRecording();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (record == null || record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			post(7, ERROR_AUDIO, null);
			if (record != null) {
				record.release();
			}
			return;
		}

		SpeexIMEInterface codec = new SpeexIMEInterface();
		byte[] state = new byte[64];
		codec.open(4, 0, 4, 1, state); // as the session's own codec
		// windows of 25 ms every 10 ms, 10 to a batch; pitch from 400 Hz down
		AudioSegmenter segmenter = new AudioSegmenter(16, 1, 10, 0, rate / 40, rate / 100, 10, 0.5, 0.9, 1.0e4,
				rate / 400, rate * (session.getBaseFrameCount() + 1), !continuousMode);
		int limit = rate * session.getBaseFrameCount();
		int recorded = 0;
		int frames = 0;
		int pieces = 0;
		boolean speech = false;
		boolean failed = false;
		post(1, 0, null);
		while (!released && session.isRecordingEnabled() && recorded < limit) {
			int n = record.read(buffer, 0, buffer.length);
			if (n <= 0) {
				failed = true;
				break;
			}
			short[] pcm = Arrays.copyOf(buffer, n);
			recorded += n;
			post(4, ++frames, pcm);
			SegmentResult result = segmenter.process(pcm, n);
			if (result.inSpeech && !speech) {
				speech = true;
				post(2, 0, null);
			}
			short[] piece = segmenter.readChunk(frame);
			if (piece != null) {
				post(5, ++pieces, encode(codec, piece, state));
			}
			if (result.endReached) {
				break;
			}
		}
		record.stop();
		record.release();

		if (failed || !speech) {
			post(7, failed ? ERROR_AUDIO : ERROR_NO_SPEECH, null);
		} else {
			short[] rest = segmenter.readChunk(frame);
			post(5, -(++pieces), rest == null ? new byte[0] : encode(codec, rest, state));
			// after the frames posted so far, so the session's copy of the audio has them all
			if (!released) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						session.closeOutputs();
					}
				});
			}
		}
		codec.close(state);
	}

	private byte[] encode(SpeexIMEInterface codec, short[] pcm, byte[] state) {
		byte[] speex = new byte[codec.getDestSize(true, pcm.length, state)];
		return Arrays.copyOf(speex, codec.encodeToRaw(pcm, speex, true, state));
	}

	private void post(int what, int arg1, Object obj) {
		if (!released) {
			handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}
}
