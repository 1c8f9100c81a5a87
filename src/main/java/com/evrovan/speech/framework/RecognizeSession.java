/*
 * Runs one speech-recognition session on its own looper thread. run() creates a RecognizeHandler,
 * hands it to the caller, recorder and monitor, and queues message 0 so uploading begins. The
 * recorder and monitor post numbered messages that dispatchMessage routes. Raw PCM frames (4) are
 * reported to the listener and Speex-encoded into a file and a memory buffer. Encoded bytes (5)
 * are cut into fixed-size frames and queued as VoiceUploader tasks on an eight-thread pool.
 * Results, errors and quit requests reach the listener and then post message 8, which stops
 * dispatching, releases workers and codec, and quits the looper.
 */
package com.evrovan.speech.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evrovan.speech.recorder.AudioRecorder;
import com.evrovan.speech.recorder.DeviceInfo;
import com.evrovan.speech.recorder.RecognitionMonitor;
import com.evrovan.speech.recorder.VoiceUploader;
import com.evrovan.speech.utils.DeviceUtils;
import com.evrovan.speech.utils.FileOperator;
import com.evrovan.speech.utils.RecognitionResponse;
import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;
import com.sohu.inputmethod.voice.encrypt.EncryptIMEInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecognizeSession implements Runnable {
	// 会话字段
	private String packageName = "";
	private String sessionId;
	private String userId;
	private String startTime;
	private String cacheDir = "";
	private String networkType;
	private String encodeParams;

	// 客户端配置字段
	private int mode;
	private int bitrateLevel = 0;
	private int qualityLevel = 0;
	private int complexity = 0;
	private int frameSizeLevel = 0; // 对应不同音频帧
	private boolean continuousMode = false;
	private boolean debugEnabled; // 是否开启调试
	private boolean saveAudio = false;
	private boolean uploadEnabled = true;
	/**
	 * baseFrameCount is the configured frame limit; maxFrames starts equal to it and widenFrames
	 * may raise it to 2*base-1 on Wi-Fi, e.g. 30 becomes 59.
	 */
	private int baseFrameCount = 30;
	private int maxFrames = 30; // 最大的音频帧数
	/**
	 * useSmallFrames may change this to 1500; dispatchMessage picks appendAudioBytesFixed only
	 * while it is exactly 3000.
	 */
	private int frameBytes = 3000; // 音频帧大小,默认为3000bytes
	private int priority = 1;
	private int channels = 1;
	private boolean recordingEnabled = false;
	private int vadLevel = 0;
	private int signalStrength = 0; // 信号强度
	private int port;

	// 核心工作对象
	private CoreControl core = null; // 调用者
	private AudioRecorder recorder; // 录音器
	private RecognitionMonitor monitor; // 识别监听器
	private ExecutorService uploadPool = null; // 上传线程池
	/**
	 * Created in run() on the session thread and null until then, so any path that posts to it
	 * needs run() to have started.
	 */
	private Handler mainHandler;
	/**
	 * Set through setListenerHandler; it receives raw frames as what 0, and a what 1 message from
	 * cancelPending.
	 */
	private Handler listenerHandler = null; // 监听者的Handler

	// 临时数据缓存
	private byte audioBuffer[]; // 未满一帧的音频缓存
	/**
	 * Holds chunks 1 and 2 so appendAudioBytes can upload them together as number 1; its 3000
	 * bytes hold exactly two frames when frameBytes is 1500.
	 */
	private byte bufferedFrames[]; // 前两帧的缓存
	/**
	 * Bytes of a partial frame already held in audioBuffer; it is reset to 0 each time a frame is
	 * completed.
	 */
	private int frameOffset = 0; // 当前录音的音频帧填充位置指针
	private int sequenceNo = 0;
	private int timeoutMs = 0;
	/**
	 * Output buffer for encryptFingerprint; the encrypted text is cut to the length the encryptor
	 * returns.
	 */
	private byte encryptOutput[] = new byte[1025];

	// 标识符
	private boolean cancelled = false;
	private boolean stopped = false;
	private boolean stopRequested = false;
	private boolean acceptingResults = false; // 是否接收结果
	private boolean running = false;
	private boolean speechEnded = false;

	// 计数变量
	private int chunkIndex = 0; // 所有音频帧计数
	/**
	 * Only changed through setSilenceFrames; a positive value makes uploadPendingSegment send a
	 * marker packet.
	 */
	private int silenceFrames = 0; // 倒欠帧数量

	// 其它
	private String audioFilePath = null;
	private boolean lowRate = false;
	/**
	 * True while encodeFrame writes, so closeOutputs leaves the streams open; encodeFrame then
	 * closes them itself once speechEnded is set.
	 */
	private boolean writingFrame = false;
	private String deviceId;
	private String channelId;
	private String versionCode;
	private boolean retryOnTimeout = false;
	private FileOutputStream audioOutput = null;
	private String deviceFingerprint;
	private TelephonyManager telephony;
	private ConnectivityManager connectivity;
	private Context context;
	private int audioFormat;
	private EncryptIMEInterface encryptor = null;
	private DeviceInfo deviceInfo;

	// Speex相关
	private long speexHandle = 0;
	SpeexIMEInterface speexCodec = null;
	/**
	 * Codec state passed to every speex call and freed in release().
	 */
	byte speexState[] = new byte[64];
	private ByteArrayOutputStream audioBytes = null;
	private byte recordedAudio[] = null;

	// 构造函数
	public RecognizeSession(CoreControl coreObj, int sessionNo, int channelNo, int versionNo, int bitrateLevel,
			int qualityLevel, int complexity, int frameSizeLevel, int continuous, int audioFormat,
			String userId, Context context, TelephonyManager telephonyManager, ConnectivityManager connectivityManager,
			boolean debugEnabled, boolean alternativePort, String cacheDir, int baseFrameCount, boolean saveAudio,
			boolean uploadEnabled) {
		core = coreObj;
		// A continuous argument of 0 selects continuous mode; the flag goes to the recorder and
		// clears bit 6 of encodeParams.
		continuousMode = continuous == 0;
		this.audioFormat = audioFormat;
		this.context = context;
		this.telephony = telephonyManager;
		this.connectivity = connectivityManager;
		this.cacheDir = cacheDir;
		packageName = context.getPackageName();
		this.baseFrameCount = baseFrameCount;
		maxFrames = baseFrameCount;
		this.saveAudio = saveAudio;
		this.uploadEnabled = uploadEnabled;

		// 获取设备信息
		this.deviceInfo = new DeviceInfo(telephonyManager, this.connectivity, this.context);

		// 调试字段
		this.debugEnabled = debugEnabled;
		port = (alternativePort) ? 6050 : 6000;
		deviceId = deviceInfo.getDeviceId();
		signalStrength = deviceInfo.isRandomId();

		// Workers are built before mode has been set, so the monitor receives the default mode 0.
		initRecorders();

		this.bitrateLevel = bitrateLevel;
		this.qualityLevel = qualityLevel;
		this.complexity = complexity;
		this.frameSizeLevel = frameSizeLevel;
		// mode is still 0 here, so bit 5 of encodeParams is 0 until buildEncodeParams is called
		// again.
		buildEncodeParams(bitrateLevel, qualityLevel, complexity, frameSizeLevel, continuousMode, mode);
		this.sessionId = Integer.toString(sessionNo);
		this.userId = userId;

		startTime = String.valueOf(System.currentTimeMillis());
		channelId = Integer.toString(channelNo);
		versionCode = Integer.toString(versionNo);
		frameOffset = 0;
		bufferedFrames = new byte[3000];
		chunkIndex = 0;
		running = false;
		sequenceNo = 0;
		deviceFingerprint = DeviceUtils.buildQueryString(this.context, telephonyManager, connectivityManager);
		encryptor = EncryptIMEInterface.getInterface();

		// mode has not been set yet at this point, so this branch is taken and lowRate is true for
		// every encode.
		if (mode == 0) {
			lowRate = true;
		}

		// 初始化Speex
		speexCodec = new SpeexIMEInterface();
		// Opens the speex encoder into speexState, which encodeFrame and release() pass back on
		// each call.
		speexHandle = speexCodec.open(4, 0, 4, 1, speexState);
		audioBytes = new ByteArrayOutputStream();

	}

	/**
	 * Returns 0 once audioOutput is open. Returns -1 when deviceId, startTime or cacheDir is null
	 * or empty, or when the stream cannot be created. E.g. cacheDir "/c", deviceId "d" and
	 * startTime "123" give /c/d_123.spx.
	 */
	private int openAudioFile() {
		// Save the audio to file named with deviceid_starttime.spx
		if (deviceId == null || deviceId.length() == 0 || startTime == null || startTime.length() == 0 || cacheDir == null
				|| cacheDir.length() == 0)
			return -1;

		audioFilePath = cacheDir + "/" + deviceId + "_" + startTime + ".spx";
		FileOperator.createDirectory(cacheDir, true, false);

		File outputFile = new File(audioFilePath);

		try {
			audioOutput = new FileOutputStream(outputFile);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * When silenceFrames is positive, uploads a 60-byte zero-filled packet numbered
	 * -(silenceFrames + 1) on its own thread rather than the pool, e.g. 3 gives -4. It does
	 * nothing for 0 or negative counts.
	 */
	private void uploadPendingSegment() {
		// 要传递的倒欠数据
		if (silenceFrames > 0) {
			byte[] audio = new byte[60];

			if (uploadEnabled) {
				new Thread(new VoiceUploader(deviceId, encodeParams, sessionId, userId, startTime,
						-(silenceFrames + 1), audio.length, channelId, versionCode, audio, true, this, 0))
								.start();
			}
		}
	}

	/**
	 * ensureStarted calls this again whenever release() has nulled any of these workers.
	 */
	private void initRecorders() {
		recorder = new AudioRecorder(audioFormat, telephony, continuousMode, this, connectivity, context);
		monitor = new RecognitionMonitor(mode, this);
		uploadPool = Executors.newFixedThreadPool(8);
	}

	/**
	 * Order matters: closeOutputs runs while the recorder still exists, and cancelPending runs
	 * before monitor is nulled because it calls monitor.isActive().
	 */
	private void release() {
		// 释放资源
		if (recorder != null) {
			closeOutputs();
			recorder.cleanup();
			recorder = null;
		}

		if (monitor != null) {
			cancelPending();
			monitor = null;
		}

		if (uploadPool != null) {
			uploadPool.shutdownNow();
			uploadPool = null;
		}

		if (encryptor != null) {
			encryptor.destroy();
		}

		if (core.getRecognizingListener() != null) {
			core.setRecognizingListener(null);
		}

		// 释放speex资源
		speexCodec.close(speexState);
		speexState = null;
		speexHandle = 0;
		speexCodec = null;
	}

	/**
	 * Rebuilds any missing worker, then starts the recorder and monitor threads; it runs on the
	 * session looper through message 0.
	 */
	private void ensureStarted() {
		if (recorder == null || monitor == null || uploadPool == null) {
			initRecorders();
		}

		startThreads();
	}

	/**
	 * Marks the session cancelled and no longer accepting results. If a listener handler is set
	 * and the monitor is active, it drops queued what-0 messages and posts what 1 when none
	 * remain.
	 */
	private void cancelPending() {
		cancelled = true;
		stopRequested = true;
		acceptingResults = false;

		if (listenerHandler != null && monitor.isActive()) {
			listenerHandler.removeMessages(0);
			if (!listenerHandler.hasMessages(0)) {
				listenerHandler.obtainMessage(1).sendToTarget();
			}
		}
	}

	private void startThreads() {
		new Thread(recorder).start();
		new Thread(monitor).start();
	}

	/**
	 * Handles message 0 by starting the recorder and monitor. When uploading is enabled, it then
	 * sends an opening VoiceUploader with sequence 0, length 0 and no audio on a separate thread.
	 */
	private void startUploadSession() {
		ensureStarted();

		if (uploadEnabled) {
			VoiceUploader voiceUploader = new VoiceUploader(deviceId, encodeParams, sessionId, userId, startTime, 0, 0,
					channelId, versionCode, null, true, this, 0);
			new Thread(voiceUploader).start();
		}
	}

	/**
	 * Handles message 1. When saveAudio is set it opens the .spx file; a failed open clears
	 * audioFilePath, so onEndOfSpeech reports null.
	 */
	private void notifyReadyForSpeech() {
		if (core.getRecognizingListener() != null) {
			core.getRecognizingListener().onReadyForSpeech(null);
		}

		if (saveAudio && openAudioFile() < 0) {
			audioFilePath = null;
		}
	}

	private void notifyBeginOfSpeech() {
		if (core.getRecognizingListener() != null) {
			core.getRecognizingListener().onBeginningOfSpeech();
		}
	}

	/**
	 * Handles message 3: stops result delivery, drops queued results (message 6) and requests
	 * shutdown (message 8).
	 */
	private void finishSession() {
		acceptingResults = false;
		mainHandler.removeMessages(6);
		mainHandler.obtainMessage(8).sendToTarget();
	}

	/**
	 * Speex-encodes one PCM frame and appends the bytes to the file and the in-memory buffer.
	 * Returns -1 for null or empty input, a non-positive size or encode result, or an I/O error;
	 * otherwise it returns 0.
	 */
	private int encodeFrame(short[] rawData) {
		if (rawData == null || rawData.length == 0) {
			return -1;
		}
		int destSize = 0;
		int encodeSize = 0;
		if (speexCodec != null) {
			destSize = speexCodec.getDestSize(lowRate, rawData.length, speexState);
			if (destSize <= 0) {
				return -1;
			}
		}

		byte destData[] = new byte[destSize];
		
		if (speexCodec != null) {
			encodeSize = speexCodec.encodeToRaw(rawData, destData, lowRate, speexState);
			if (encodeSize <= 0) {
				return -1;
			}
		}

		try {
			// The flag brackets the writes so that closeOutputs does not close a stream during a
			// write.
			writingFrame = true;
			// save to cache file
			if (audioOutput != null) {
				audioOutput.write(destData, 0, encodeSize);
			}
			if (audioBytes != null) {
				audioBytes.write(destData, 0, encodeSize);
			}
			writingFrame = false;

			// if speech has ended, close file
			if (speechEnded && audioOutput != null) {
				audioOutput.flush();
				audioOutput.close();
				audioOutput = null;
			}
			if (speechEnded && audioBytes != null) {
				audioBytes.reset();
				audioBytes.close();
				audioBytes = null;
			}

		} catch (IOException e) {
			e.printStackTrace();
			writingFrame = false;
			return -1;
		}

		return 0;
	}

	/**
	 * Cuts encoded bytes into frameBytes-sized chunks when frameBytes is not 3000. Chunks 1 and 2
	 * are gathered in bufferedFrames and uploaded together as number 1, and each later chunk n
	 * goes out as n-1. A negative seqNo marks the final input; its upload is negative and queued
	 * twice, differing only in the last argument (0, then 1).
	 */
	private void appendAudioBytes(int seqNo, byte[] audioBytesIn) {
		synchronized (this) {
			if (!cancelled) {
				int uploadNo = 0;
				int uploadLength = 0;
				int currentChunkSNo = 0;
				boolean lastChunk = false;
				int usedSourceOffset = 0;
				boolean releaseFrame = false;

				// Example with frameBytes 1500: an input of 2000 bytes fills chunk 1 and leaves
				// 500 in audioBuffer. A next input of 1200 completes chunk 2 from 500 + 1000
				// bytes, uploads 3000 bytes as number 1, and keeps 200.
				while ((frameOffset + audioBytesIn.length - usedSourceOffset) >= frameBytes) {
					currentChunkSNo = ++chunkIndex;
					// seqNo -> if the last byte, then seqNo < 0
					if (currentChunkSNo > maxFrames) {
						--chunkIndex;
						return;
					}

					// Reaching maxFrames forces this chunk to be the final one by negating seqNo.
					if ((currentChunkSNo == maxFrames) && seqNo > 0)
						seqNo = -seqNo;

					// The final chunk is the one that uses up the last of the input exactly; any
					// remainder is handled by the tail code after the loop.
					lastChunk = (seqNo < 0)
							&& ((frameOffset + audioBytesIn.length - usedSourceOffset) == frameBytes);
					if (lastChunk)
						cancelled = true;

					// From chunk 3 on, each frame gets its own array and is uploaded as number
					// chunk - 1, e.g. chunk 3 becomes 2.
					if (currentChunkSNo > 2) {
						uploadNo = currentChunkSNo - 1;
						byte[] sourceBytes = new byte[frameBytes];
						System.arraycopy(audioBuffer, 0, sourceBytes, 0, frameOffset);
						System.arraycopy(audioBytesIn, usedSourceOffset, sourceBytes, frameOffset,
								frameBytes - frameOffset);

						// start a new upload task for the completed frame
						if (uploadEnabled) {
							uploadPool.execute(new VoiceUploader(deviceId, encodeParams, sessionId, userId, startTime,
									(lastChunk ? -uploadNo : uploadNo), frameBytes, channelId,
									versionCode, sourceBytes, false, this, 0));
						}

						// if the last byte
						if (lastChunk) {
							if (uploadEnabled) {
								uploadPool.execute(new VoiceUploader(deviceId, encodeParams, sessionId, userId,
										startTime, (lastChunk ? -uploadNo : uploadNo), frameBytes,
										channelId, versionCode, sourceBytes, false, this, 1));
							}
						}
					} else {
						releaseFrame = false;
						// Chunk 2, or chunk 1 when it is already final, releases the shared
						// buffer; with two 1500-byte chunks that is 3000 bytes as number 1.
						if (lastChunk || (currentChunkSNo == 2)) {
							uploadLength = frameBytes * currentChunkSNo;
							uploadNo = 1;
							releaseFrame = true;
						}

						// Chunk n lands at offset (n-1)*frameBytes in bufferedFrames: the bytes
						// left in audioBuffer first, then the start of the new input.
						System.arraycopy(audioBuffer, 0, bufferedFrames, (currentChunkSNo - 1) * frameBytes, frameOffset);
						System.arraycopy(audioBytesIn, usedSourceOffset, bufferedFrames,
								(currentChunkSNo - 1) * frameBytes + frameOffset, frameBytes - frameOffset);

						if (releaseFrame) {
							if (uploadEnabled) {
								uploadPool.execute(new VoiceUploader(deviceId, encodeParams, sessionId, userId,
										startTime, (lastChunk ? -uploadNo : uploadNo), uploadLength,
										channelId, versionCode, bufferedFrames, false, this, 0));
							}
							if (lastChunk) {
								if (uploadEnabled) {
									uploadPool
											.execute(new VoiceUploader(deviceId, encodeParams, sessionId, userId,
													startTime, (lastChunk ? -uploadNo : uploadNo),
													uploadLength, channelId, versionCode, bufferedFrames, false,
													this, 1));
								}
							}
						}
					}

					usedSourceOffset += frameBytes - frameOffset;
					frameOffset = 0;
				}

				// Whatever is left is shorter than a frame and waits in audioBuffer for the next
				// call.
				System.arraycopy(audioBytesIn, usedSourceOffset, audioBuffer, frameOffset,
						audioBytesIn.length - usedSourceOffset);
				frameOffset += audioBytesIn.length - usedSourceOffset;

				// A final input ending mid-frame sends the partial tail as a short last packet.
				// E.g. with frameBytes 1500, one full chunk and 400 bytes left, chunkIndex becomes
				// 2, the tail joins bufferedFrames at 1500, and 1900 bytes go out as -1.
				if (frameOffset != 0 && seqNo < 0) {
					cancelled = true;
					if (frameOffset > frameBytes) {
						frameOffset = frameBytes;
					}

					if (chunkIndex <= maxFrames)
						++chunkIndex;

					byte[] sourceBytes;
					int tailChunkNo = 1;
					int tailLength;
					if (chunkIndex > 2) {
						sourceBytes = new byte[frameOffset];
						System.arraycopy(audioBuffer, 0, sourceBytes, 0, frameOffset);
						tailChunkNo = chunkIndex - 1;
						tailLength = frameOffset;
					} else {
						// the first two frames are sent together from the shared cache
						System.arraycopy(audioBuffer, 0, bufferedFrames, (chunkIndex - 1) * frameBytes, frameOffset);
						sourceBytes = bufferedFrames;
						tailLength = (chunkIndex - 1) * frameBytes + frameOffset;
					}

					if (uploadEnabled) {
						uploadPool.execute(new VoiceUploader(deviceId, encodeParams, sessionId, userId, startTime,
								-tailChunkNo, tailLength, channelId, versionCode, sourceBytes, false, this, 0));

						uploadPool.execute(new VoiceUploader(deviceId, encodeParams, sessionId, userId, startTime,
								-tailChunkNo, tailLength, channelId, versionCode, sourceBytes, false, this, 1));
					}

					frameOffset = 0;
				}
			}
		}
	}

	/**
	 * Handles message 4 for one raw PCM frame: reports it and its level to the listener, forwards
	 * it to the listener handler while the monitor is active, then encodes it.
	 */
	private void handleAudioFrame(int seqNo, short[] rawData) {
		// This frame is still processed, but stopRequested makes dispatchMessage drop every later
		// message 4.
		if (speechEnded)
			stopRequested = true;

		if (core.getRecognizingListener() != null) {
			core.getRecognizingListener().onBufferReceived(rawData);
			core.getRecognizingListener().onRmsChanged(computeRms(rawData));
		}

		if (listenerHandler != null && monitor.isActive()) {
			Message message = listenerHandler.obtainMessage(0);
			// After speech has ended a positive number is forwarded negated, e.g. frame 7 is sent
			// as -7.
			message.arg1 = (seqNo > 0 && speechEnded) ? -seqNo : seqNo;
			message.obj = rawData;
			message.sendToTarget();
		}

		// A failed encode clears audioFilePath, so a later onEndOfSpeech reports null.
		if (encodeFrame(rawData) < 0) {
			audioFilePath = null;
		}
	}

	/**
	 * Runs on the session looper and ignores everything once running is false. Message 8 sets that
	 * before release(), so messages queued behind it are ignored.
	 */
	void dispatchMessage(Message msg) {
		if (!running) {
			return;
		}

		switch (msg.what) {
		case 0:
			startUploadSession();
			break;
		case 1:
			notifyReadyForSpeech();
			break;
		case 2:
			notifyBeginOfSpeech();
			break;
		case 3:
			finishSession();
			break;
		case 4:
			if (!stopRequested && !cancelled && msg.obj != null) {
				handleAudioFrame(msg.arg1, (short[]) msg.obj);
			}
			break;
		case 5:
			if (!cancelled) {

				byte[] speexAudio = (byte[]) msg.obj;
				if (speexAudio == null) {
					return;
				}

				// A frame size of 3000 uses plain numbering; any other size, such as 1500 after
				// useSmallFrames, uses the pairing scheme of appendAudioBytes.
				if (frameBytes == 3000) {
					appendAudioBytesFixed(msg.arg1, speexAudio);
					break;
				}

				appendAudioBytes(msg.arg1, speexAudio);
			}
			break;
		case 6:
			// finishSession clears acceptingResults, so results arriving after it are discarded.
			if (!acceptingResults) {
				return;
			}
			notifyResults((List<List<String>>) msg.obj);
			break;
		case 7:
			handleError(msg.arg1);
			break;
		case 8:
			// Shutdown stops dispatching, frees the workers and codec, then quits this thread's
			// looper so run() returns.
			running = false;
			release();
			Looper.myLooper().quit();
			break;
		case 9:
			notifyPartialResults((List<List<String>>) msg.obj);
			break;
		case 10:
			handleQuit(msg.arg1);
			break;
		}
	}

	/**
	 * Delivers final results and then requests shutdown through message 8.
	 */
	private void notifyResults(List<List<String>> resultStrings) {
		if (core.getRecognizingListener() != null) {
			core.getRecognizingListener().onResults(resultStrings);
		}

		mainHandler.obtainMessage(8).sendToTarget();
	}

	// score of rms
	private float computeRms(short[] rawBuffer) {
		int hardThresh = 200;
		int maxPcmValue = 20000;
		double rms = 0.0;
		double m = 20 / Math.log(-219.7438 + 1.1123 * maxPcmValue);
		double dx;

		for (short x : rawBuffer) {
			dx = Math.abs(x);
			if (dx > maxPcmValue) {
				dx = maxPcmValue;
			}
			if (dx < hardThresh) {
				dx = 0.000025 * dx * dx;
			} else {
				dx = -219.7438 + 1.1123 * dx;
				dx = Math.log(dx);
			}
			rms += dx;
		}

		return (float) (rms / rawBuffer.length * m);
	}

	/**
	 * Used when frameBytes is 3000: each full frame is uploaded alone, numbered by its chunk
	 * index, up to maxFrames - 1 chunks. With maxFrames 30, chunk 29 is forced to be the last.
	 */
	private void appendAudioBytesFixed(int seqNo, byte[] audioBytesIn) {
		synchronized (this) {
			if (!cancelled) {
				int currentChunkSNo = 0;
				boolean lastChunk = false;
				int usedSourceOffset = 0;

				while ((frameOffset + audioBytesIn.length - usedSourceOffset) >= frameBytes) {
					currentChunkSNo = ++chunkIndex;
					// seqNo -> if the last byte, then seqNo < 0
					if (currentChunkSNo > maxFrames - 1) {
						--chunkIndex;
						return;
					}

					if ((currentChunkSNo == maxFrames - 1) && seqNo > 0)
						seqNo = -seqNo;

					lastChunk = (seqNo < 0)
							&& ((frameOffset + audioBytesIn.length - usedSourceOffset) == frameBytes);
					if (lastChunk)
						cancelled = true;

					byte[] sourceBytes = new byte[frameBytes];
					System.arraycopy(audioBuffer, 0, sourceBytes, 0, frameOffset);
					System.arraycopy(audioBytesIn, usedSourceOffset, sourceBytes, frameOffset,
							frameBytes - frameOffset);

					// start a new upload task for the completed frame
					if (uploadEnabled) {
						uploadPool.execute(new VoiceUploader(deviceId, encodeParams, sessionId, userId, startTime,
								(lastChunk ? -currentChunkSNo : currentChunkSNo), frameBytes, channelId,
								versionCode, sourceBytes, false, this, 0));
					}

					// if the last byte
					if (lastChunk) {
						if (uploadEnabled) {
							uploadPool.execute(new VoiceUploader(deviceId, encodeParams, sessionId, userId, startTime,
									(lastChunk ? -currentChunkSNo : currentChunkSNo), frameBytes, channelId,
									versionCode, sourceBytes, false, this, 1));
						}
					}

					usedSourceOffset += frameBytes - frameOffset;
					frameOffset = 0;
				}

				System.arraycopy(audioBytesIn, usedSourceOffset, audioBuffer, frameOffset,
						audioBytesIn.length - usedSourceOffset);
				frameOffset += audioBytesIn.length - usedSourceOffset;

				// A negative seqNo with bytes left over sends them as a short final packet
				// numbered -chunkIndex, queued twice like a final full frame.
				if (frameOffset != 0 && seqNo < 0) {
					cancelled = true;
					if (frameOffset > frameBytes) {
						frameOffset = frameBytes;
					}

					byte[] sourceBytes = new byte[frameOffset];
					System.arraycopy(audioBuffer, 0, sourceBytes, 0, frameOffset);

					if (chunkIndex <= maxFrames - 1)
						++chunkIndex;

					if (uploadEnabled) {

						uploadPool.execute(new VoiceUploader(deviceId, encodeParams, sessionId, userId, startTime,
								-chunkIndex, frameOffset, channelId, versionCode, sourceBytes, false, this, 0));

						uploadPool.execute(new VoiceUploader(deviceId, encodeParams, sessionId, userId, startTime,
								-chunkIndex, frameOffset, channelId, versionCode, sourceBytes, false, this, 1));
					}

					frameOffset = 0;
				}
			}
		}
	}

	/**
	 * Handles message 9; unlike final results, it leaves the session running.
	 */
	private void notifyPartialResults(List<List<String>> resultStrings) {
		if (core.getRecognizingListener() != null) {
			core.getRecognizingListener().onPartResults(resultStrings);
		}
	}

	private void handleError(int errorCode) {
		// With retryOnTimeout, a timeout sends the pending segment and keeps the session alive. Any
		// other error ends it.
		if (retryOnTimeout && errorCode == VoiceUploader.ERROR_TIMEOUT) {
			uploadPendingSegment();
			return;
		}

		// onEndOfSpeech is still reported before onError when speech had not yet ended.
		if (!speechEnded) {
			closeOutputs();
		}

		if (core.getRecognizingListener() != null) {
			core.getRecognizingListener().onError(errorCode);
		}

		mainHandler.obtainMessage(8).sendToTarget();
	}

	private void handleQuit(int errorCode) {
		if (core.getRecognizingListener() != null) {
			core.getRecognizingListener().onQuitQuietly(errorCode);
		}

		// Quitting quietly also ends the session through message 8.
		mainHandler.obtainMessage(8).sendToTarget();
	}

	// Getters and setters
	public String getPackageName() {
		return packageName;
	}

	public void setSequenceNo(int seqNo) {
		sequenceNo = seqNo;
	}

	/**
	 * Packs the settings into one integer, stored as decimal text: bitrate from bit 14, quality
	 * from bit 9, bit 6 set when not continuous, mode at bit 5, complexity from bit 3, frame size
	 * in the low bits. E.g. 1, 2, 1, 2, continuous, mode 0 gives 16384 + 1024 + 8 + 2 = 17418.
	 */
	public void buildEncodeParams(int bitrateLevel, int qualityLevel, int complexity, int frameSizeLevel,
			boolean continuousMode, int mode) {
		int maskValue = bitrateLevel << 14 | qualityLevel << 9 | (continuousMode ? 0 : 1) << 6 | mode << 5
				| complexity << 3 | frameSizeLevel;
		encodeParams = Integer.toString(maskValue);
	}

	public void setListenerHandler(Handler handler) {
		listenerHandler = handler;
	}

	public void setNetworkType(String type) {
		networkType = type;
	}

	public void setRecordingEnabled(boolean enabled) {
		this.recordingEnabled = enabled;
	}

	public int getBaseFrameCount() {
		return baseFrameCount;
	}

	public void setTimeoutMs(int connectionType) {
		// Mobile gives 8000 ms, Wi-Fi 10000 ms, MMS and SUPL 9000 ms, and anything else 10000 ms.
		switch (connectionType) {
		case ConnectivityManager.TYPE_MOBILE:
			timeoutMs = 8000;
			break;
		case ConnectivityManager.TYPE_WIFI:
			timeoutMs = 10000;
			break;
		default:
			switch (connectionType) {
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				timeoutMs = 9000;
				break;
			default:
				timeoutMs = 10000;
			}
		}
	}

	public void setRetryOnTimeout(boolean retry) {
		retryOnTimeout = retry;
	}

	public int getSequenceNo() {
		return sequenceNo;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setVadLevel(int level) {
		vadLevel = level;
	}

	public int getTimeoutMs() {
		return timeoutMs;
	}

	/**
	 * Positive counts only raise a non-negative value, and a negative count replaces a
	 * non-negative one. Once the value is negative nothing changes it, and 0 is ignored. E.g. 3
	 * then 2 stays 3, -1 gives -1, and 5 then keeps -1.
	 */
	public synchronized void setSilenceFrames(int frameCount) {
		if ((frameCount > 0) && (silenceFrames >= 0) && (silenceFrames < frameCount)) {
			silenceFrames = frameCount;
		} else if ((frameCount < 0) && (silenceFrames >= 0)) {
			silenceFrames = frameCount;
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	// Field for buffered client response frames
	private RecognitionResponse frameBuffers[];

	public RecognitionResponse[] getFrameBuffers() {
		return frameBuffers;
	}

	/**
	 * Builds maxFrames responses, each sized maxFrames, so widenFrames must run first for a wider
	 * limit to be covered.
	 */
	public void initFrameBuffers() {
		frameBuffers = new RecognitionResponse[maxFrames];
		for (int i = 0; i < maxFrames; ++i) {
			frameBuffers[i] = new RecognitionResponse(maxFrames);
		}
	}

	public int getChannels() {
		return channels;
	}

	public boolean isRecordingEnabled() {
		return recordingEnabled;
	}

	public int getVadLevel() {
		return vadLevel;
	}

	public int getPort() {
		return port;
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	public boolean isRunning() {
		return running;
	}

	// Closes all output streams
	public void closeOutputs() {

		// Notify listener that speech has ended, along with the file name.
		if (!speechEnded) {
			speechEnded = true;

			// The encoded bytes are copied before the buffer is reset below, so the listener still
			// gets them; an empty buffer leaves recordedAudio unchanged.
			if ((audioBytes != null) && (audioBytes.size() > 0)) {
				recordedAudio = audioBytes.toByteArray();
			}

			if (core.getRecognizingListener() != null) {
				core.getRecognizingListener().onEndOfSpeech(audioFilePath);
				core.getRecognizingListener().onEndOfSpeech(recordedAudio);
			}
		}

		// Close the in-memory buffer of encoded audio.
		if (!writingFrame) {
			// Skipped during a write; encodeFrame then closes both streams itself because
			// speechEnded is now set.
			if (audioBytes != null) {
				try {
					audioBytes.reset();
					audioBytes.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				audioBytes = null;
			}
		}

		// Try to close file stream.
		if (!writingFrame) {
			if (audioOutput != null) {
				try {
					audioOutput.flush();
					audioOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				audioOutput = null;
			}
		}

	}

	// True once speech has ended.
	public boolean isSpeechEnded() {
		return speechEnded;
	}

	// Encrypted device fingerprint.
	private String encryptedFingerprint;

	public String getEncryptedFingerprint() {
		return encryptedFingerprint;
	}

	// Encrypt the device fingerprint.
	public void encryptFingerprint() {

		// Appends a random id to the fingerprint, encrypts it into encryptOutput, and keeps only
		// as many characters as the encryptor reports.
		String fullDeviceFingerprint = DeviceUtils.appendRandomId(deviceFingerprint);
		int encryptedLength = encryptor.encryptSource(fullDeviceFingerprint.getBytes(), encryptOutput);
		encryptedFingerprint = new String(encryptOutput).substring(0, encryptedLength);

	}

	@Override
	public void run() {
		// Both flags are set before the loop starts, so the first queued message passes the
		// running check in dispatchMessage.
		acceptingResults = true;
		running = true;
		// Must run on a dedicated thread: the looper prepared here handles every later session
		// message and blocks until message 8 quits it.
		Looper.prepare();

		// Create the Handler that interacts with main thread.
		mainHandler = new RecognizeHandler(this, Looper.myLooper());

		core.setMainProcessHandler(mainHandler);

		// Hand the session handler to the recorder.
		recorder.setHandler(mainHandler);

		// Hand the session handler to the monitor.
		monitor.setHandler(mainHandler);

		// Immediately start uploading session.
		mainHandler.obtainMessage(0).sendToTarget();

		// Start processing incoming messages in a loop.
		Looper.loop();
	}

	// Getters
	public String getDeviceId() {
		return deviceId;
	}

	public String getStartTime() {
		return startTime;
	}

	public int getMaxFrames() {
		return maxFrames;
	}

	/**
	 * 动态加宽时间帧, 如果是WiFi
	 */
	public void widenFrames() {
		// E.g. baseFrameCount 30 on Wi-Fi gives 59; on other networks maxFrames keeps its current
		// value.
		if (networkType.equals("wifi")) {
			maxFrames = baseFrameCount * 2 - 1;
		}
	}

	/**
	 * 动态设置,当网络为WIFI
	 */
	public void useSmallFrames() {
		// Sets 1500-byte frames on Wi-Fi, which routes encoded audio to appendAudioBytes; call
		// this before allocateBuffer.
		if (networkType.equals("wifi"))
			frameBytes = 1500;
	}

	/**
	 * 当时间帧发生改变时,需要重新生成缓存数组
	 */
	public void allocateBuffer() {
		// Must run after any frame-size change and before encoded audio arrives, since both
		// appenders copy into audioBuffer.
		audioBuffer = new byte[frameBytes];
	}

	public int getPriority() {
		return priority;
	}

	public int getSignalStrength() {
		return signalStrength;
	}
}
