package com.evrovan.speech.recorder;

import android.os.Handler;

import com.evrovan.speech.framework.RecognizeSession;
import com.evrovan.speech.utils.RecognitionResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sends one numbered piece of a session's Speex audio (0 opens the session on the server, a
 * negative number is the last piece) with the session's parameters and encrypted fingerprint to
 * the recognition server at host and the session's port, and posts the reply to the session:
 * 9 with partial results, 6 with the final ones, or 7 with an error code. A reply of status 1
 * (piece received) posts nothing.
 */
public class VoiceUploader implements Runnable {
	/** the server could not be reached */
	public static final int ERROR_NETWORK = 2;
	/** the server answered with an error or an unreadable reply */
	public static final int ERROR_SERVER = 3;
	/** the server did not answer within the session's timeout */
	public static final int ERROR_TIMEOUT = 6;
	/** the recognition server's host, from the manifest meta-data speech.host */
	public static String host;

	private String[] params;
	private int sequenceNo;
	private byte[] audio;
	private RecognizeSession session;

	public VoiceUploader(String deviceId, String encodeParams, String sessionId, String userId, String startTime,
			int sequenceNo, int length, String channelId, String versionCode, byte[] audio, boolean isStart,
			RecognizeSession session, int attempt) {
		this.sequenceNo = sequenceNo;
		// a copy, as the session goes on filling its buffers
		this.audio = audio == null ? null : Arrays.copyOf(audio, length);
		this.session = session;
		params = new String[] { "dev", deviceId, "enc", encodeParams, "sid", sessionId, "uid", userId, "st", startTime,
				"seq", String.valueOf(sequenceNo), "len", String.valueOf(length), "ch", channelId, "ver", versionCode,
				"start", isStart ? "1" : "0", "try", String.valueOf(attempt), "pkg", session.getPackageName(), "net",
				session.getNetworkType(), "pri", String.valueOf(session.getPriority()), "chn",
				String.valueOf(session.getChannels()), "vad", String.valueOf(session.getVadLevel()), "sig",
				String.valueOf(session.getSignalStrength()), "fp", session.getEncryptedFingerprint() };
	}

	@Override
	public void run() {
		Handler handler = session.getMainHandler();
		try {
			StringBuilder query = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL("http", host, session.getPort(),
					"/recognize" + query).openConnection();
			connection.setConnectTimeout(session.getTimeoutMs());
			connection.setReadTimeout(session.getTimeoutMs());
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			if (audio != null) {
				out.write(audio);
			}
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				handler.obtainMessage(7, ERROR_SERVER, 0).sendToTarget();
				return;
			}
			String reply = read(connection.getInputStream());
			connection.disconnect();

			// each piece has its response buffer; the opening one shares the first piece's
			RecognitionResponse response = session.getFrameBuffers()[Math.max(Math.abs(sequenceNo), 1) - 1];
			synchronized (response) {
				response.parse(reply);
				if (response.getStatus() < 1) {
					handler.obtainMessage(7, ERROR_SERVER, 0).sendToTarget();
				} else if (response.getStatus() > 1) {
					handler.obtainMessage(sequenceNo < 0 ? 6 : 9, new ArrayList<>(response.getResults())).sendToTarget();
				}
			}
		} catch (SocketTimeoutException e) {
			handler.obtainMessage(7, ERROR_TIMEOUT, 0).sendToTarget();
		} catch (IOException e) {
			handler.obtainMessage(7, ERROR_NETWORK, 0).sendToTarget();
		} catch (Exception e) {
			handler.obtainMessage(7, ERROR_SERVER, 0).sendToTarget();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
