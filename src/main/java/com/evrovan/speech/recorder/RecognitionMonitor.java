package com.evrovan.speech.recorder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evrovan.speech.framework.RecognizeSession;

/**
 * The thread behind the session's listener handler. The session hands it each raw frame as message
 * 0 (arg1 the frame's number, negative for the last one) and message 1 when it cancels; either of
 * those ends it. isActive tells whether it still takes frames.
 */
public class RecognitionMonitor implements Runnable {
	private static final String TAG = "RecognitionMonitor";
	private Handler handler;
	private RecognizeSession session;
	private volatile boolean active = false;
	private int samples = 0;

	public RecognitionMonitor(int mode, RecognizeSession session) {
		this.session = session;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public void run() {
		Looper.prepare();
		session.setListenerHandler(new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					samples += ((short[]) msg.obj).length;
				}
				if (msg.what == 1 || msg.arg1 < 0) {
					active = false;
					Looper.myLooper().quit();
				}
			}
		});
		// a session that ended before this thread started sends nothing more
		active = session.isRunning();
		if (active) {
			Looper.loop();
		}
		active = false;
		if (session.isDebugEnabled()) {
			Log.d(TAG, "heard " + samples + " samples");
		}
	}
}
