/*
 * Callbacks from a recognition session: readiness, start and end of speech (audio given as a
 * stored path or in memory), raw buffers, levels, partial and final results, and errors.
 */
package com.evrovan.speech.listener;

import android.os.Bundle;

import java.util.List;

/**
 * Receives the events of a recognition session.
 */
public interface OutsideCallListener {
	void onReadyForSpeech(Bundle params);

	void onBeginningOfSpeech();

	void onBufferReceived(short[] buffer);

	void onRmsChanged(float rmsdB);

	void onEndOfSpeech(String audioStoragePath);

	void onEndOfSpeech(byte[] audioInMemory);

	void onResults(List<List<String>> results);

	void onPartResults(List<List<String>> results);

	void onError(int error);

	void onQuitQuietly(int error);
}
