package com.evrovan.speech.recorder;

import android.os.Handler;

import com.evrovan.speech.framework.RecognizeSession;

public class RecognitionMonitor implements Runnable {
	private Handler handler;

	public RecognitionMonitor(int mode, RecognizeSession session) {
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isActive() {
		return false;
	}

	@Override
	public void run() {
	}
}
