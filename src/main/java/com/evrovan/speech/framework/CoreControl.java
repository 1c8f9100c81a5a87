package com.evrovan.speech.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.evrovan.speech.listener.OutsideCallListener;
import com.evrovan.speech.recorder.VoiceUploader;

/**
 * What a caller holds of one recognition: it builds the RecognizeSession, starts it on its own
 * thread and stops, cancels or ends it; the session reports to the recognizing listener.
 */
public class CoreControl {
	private volatile OutsideCallListener listener;
	private Handler mainProcessHandler;
	private RecognizeSession session;
	private ConnectivityManager connectivity;
	private int area;
	// ended before the session's handler was there
	private boolean ended = false;

	/**
	 * area is the recognition area: the session's mode and the recorder's audio format (see
	 * SampleRates). The session saves its Speex audio under audioDir when saveAudio, records at
	 * most maxRecordSeconds and uploads only when recognizeEnabled.
	 */
	public CoreControl(int area, int sessionNo, int channelNo, int versionNo, int bitrateLevel, int qualityLevel,
			int complexity, int frameSizeLevel, int continuous, String userId, Context context, boolean debugEnabled,
			String cacheDir, boolean alternativePort, String audioDir, int maxRecordSeconds, boolean saveAudio,
			boolean recognizeEnabled) {
		this.area = area;
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			VoiceUploader.host = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("speech.host");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		session = new RecognizeSession(this, sessionNo, channelNo, versionNo, bitrateLevel, qualityLevel, complexity,
				frameSizeLevel, continuous, area, userId, context, telephony, connectivity, debugEnabled,
				alternativePort, audioDir, maxRecordSeconds, saveAudio, recognizeEnabled);
	}

	public void setRecognizingListener(OutsideCallListener listener) {
		this.listener = listener;
	}

	public OutsideCallListener getRecognizingListener() {
		return listener;
	}

	public synchronized void setMainProcessHandler(Handler handler) {
		mainProcessHandler = handler;
		if (ended) {
			handler.sendEmptyMessage(8);
		}
	}

	/** sets the session up for the network in use and runs it on its own thread */
	public void startListening() {
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// only wifi changes the session's frames
		session.setNetworkType(network == null ? "none"
				: network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
		session.widenFrames();
		session.useSmallFrames();
		session.allocateBuffer();
		session.initFrameBuffers();
		session.setTimeoutMs(network == null ? -1 : network.getType());
		session.setMode(area);
		session.encryptFingerprint();
		session.setRecordingEnabled(true);
		new Thread(session).start();
	}

	/** ends the recording: the last piece goes to the server and the results follow */
	public void stopListening() {
		session.setRecordingEnabled(false);
	}

	/** ends the session with no results; the listener hears nothing more */
	public void cancelListening() {
		listener = null;
		send(3);
	}

	/** ends the session; the listener hears nothing more */
	public void destroy() {
		listener = null;
		send(8);
	}

	private synchronized void send(int what) {
		if (mainProcessHandler == null) {
			ended = true;
		} else if (session.isRunning()) {
			mainProcessHandler.sendEmptyMessage(what);
		}
	}
}
