package com.evrovan.speech.framework;

import android.content.Context;
import android.os.Handler;

import com.evrovan.speech.listener.OutsideCallListener;

public class CoreControl {
	private OutsideCallListener listener;
	private Handler mainProcessHandler;

	public CoreControl(int area, int sessionNo, int channelNo, int versionNo, int bitrateLevel, int qualityLevel,
			int complexity, int frameSizeLevel, int continuous, String userId, Context context, boolean debugEnabled,
			String cacheDir, boolean alternativePort, String audioDir, int maxRecordSeconds, boolean saveAudio,
			boolean recognizeEnabled) {
	}

	public void setRecognizingListener(OutsideCallListener listener) {
		this.listener = listener;
	}

	public OutsideCallListener getRecognizingListener() {
		return listener;
	}

	public void setMainProcessHandler(Handler handler) {
		mainProcessHandler = handler;
	}

	public void startListening() {
	}

	public void stopListening() {
	}

	public void cancelListening() {
	}

	public void destroy() {
	}
}
