/*
 * Stand-in for the speech-recognition server (not the real server): HTTP on 127.0.0.1 at
 * RecognizeSession's port. It keeps each session's numbered pieces of Speex audio; once the last
 * piece (numbered negative) and all before it are in, it decodes them with JSpeex (through the
 * SpeexIMEInterface stand-in), runs Debian's pocketsphinx_continuous (en-us model) on the audio and
 * answers with the words it found in RecognitionResponse's JSON. Other pieces get status 1
 * (received), a repeated last piece too; a fingerprint that does not decrypt gets status -1.
 */
package speechserver;

import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;
import com.sohu.inputmethod.voice.encrypt.EncryptIMEInterface;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeechServer {
	/** RecognizeSession's port when the alternative port is off */
	public static final int PORT = 6000;

	/** one session's pieces, by number */
	private static class Utterance {
		final Map<Integer, byte[]> pieces = new HashMap<Integer, byte[]>();
		int last = 0;
		boolean answered = false;

		boolean complete() {
			for (int i = 1; i <= last; i++) {
				if (!pieces.containsKey(i)) {
					return false;
				}
			}
			return last > 0;
		}
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, Utterance> utterances = new HashMap<String, Utterance>();

	private SpeechServer(String host) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, PORT), 0);
		server.createContext("/recognize", this::handle);
		server.setExecutor(executor);
	}

	/** starts a server at the host (the manifest's speech.host) on PORT */
	public static SpeechServer start(String host) throws IOException {
		SpeechServer speechServer = new SpeechServer(host);
		speechServer.server.start();
		System.out.println("SpeechServer listening on " + host + ":" + PORT);
		return speechServer;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			int eq = pair.indexOf('=');
			params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String body;
		try {
			body = answer(params, read(exchange.getRequestBody()));
		} catch (Exception e) {
			body = reply(-1, String.valueOf(e), "");
		}
		System.out.println("SpeechServer piece " + params.get("seq") + " -> " + body);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String answer(Map<String, String> params, byte[] audio) throws Exception {
		if (EncryptIMEInterface.decrypt(params.get("fp")) == null) {
			return reply(-1, "bad fingerprint", "");
		}
		int seq = Integer.parseInt(params.get("seq"));
		Utterance utterance;
		synchronized (utterances) {
			utterance = utterances.computeIfAbsent(params.get("dev") + "_" + params.get("st"), k -> new Utterance());
		}
		ByteArrayOutputStream speex = new ByteArrayOutputStream();
		synchronized (utterance) {
			if (seq != 0) {
				utterance.pieces.put(Math.abs(seq), audio);
			}
			if (seq < 0) {
				utterance.last = -seq;
			}
			utterance.notifyAll();
			if (seq >= 0 || utterance.answered) {
				return reply(1, "received", "");
			}
			// the pieces before the last may still be on their way
			long end = System.currentTimeMillis() + 10000;
			while (!utterance.complete() && System.currentTimeMillis() < end) {
				utterance.wait(100);
			}
			if (!utterance.complete() || utterance.answered) {
				return utterance.answered ? reply(1, "received", "") : reply(-2, "pieces missing", "");
			}
			utterance.answered = true;
			for (int i = 1; i <= utterance.last; i++) {
				speex.write(utterance.pieces.get(i));
			}
		}
		return reply(2, "ok", recognise(speex.toByteArray()));
	}

	/** the words pocketsphinx finds in the Speex audio */
	private static String recognise(byte[] speex) throws Exception {
		SpeexIMEInterface codec = new SpeexIMEInterface();
		byte[] state = new byte[64];
		codec.open(4, 0, 4, 1, state); // RecognizeSession's codec settings
		short[] samples = codec.decode(speex, state);
		if (samples == null) {
			throw new IOException("not Speex audio");
		}
		ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		pcm.asShortBuffer().put(samples);
		File raw = File.createTempFile("speech", ".raw");
		try {
			Files.write(raw.toPath(), pcm.array());
			Process sphinx = new ProcessBuilder("pocketsphinx_continuous", "-infile", raw.getPath(), "-logfn",
					"/dev/null").redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String words = new String(read(sphinx.getInputStream()), StandardCharsets.UTF_8);
			sphinx.waitFor();
			return words.trim().replaceAll("\\s+", " ");
		} finally {
			raw.delete();
		}
	}

	/** RecognitionResponse's JSON: the words as one result of one alternative, when there are any */
	private static String reply(int status, String message, String words) {
		return "{\"status\":" + status + ",\"message\":" + JSONObject.quote(message) + ",\"amount\":"
				+ (words.isEmpty() ? "0,\"content\":[]}" : "1,\"content\":[" + JSONObject.quote(words) + "]}");
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
