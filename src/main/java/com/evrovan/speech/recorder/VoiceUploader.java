package com.evrovan.speech.recorder;

import com.evrovan.speech.framework.RecognizeSession;

public class VoiceUploader implements Runnable {
	public VoiceUploader(String deviceId, String encodeParams, String sessionId, String userId, String startTime,
			int sequenceNo, int length, String channelId, String versionCode, byte[] audio, boolean isStart,
			RecognizeSession session, int attempt) {
	}

	@Override
	public void run() {
	}
}
