package com.evrovan.speech.recorder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.evrovan.speech.framework.RecognizeSession;

public class AudioRecorder implements Runnable {
	private Handler handler;

	public AudioRecorder(int deviceType, TelephonyManager telephony, boolean continuousMode, RecognizeSession session,
			ConnectivityManager connectivity, Context context) {
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void cleanup() {
	}

	@Override
	public void run() {
	}
}
