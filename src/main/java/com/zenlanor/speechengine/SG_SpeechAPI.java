/*
 * Connects a Unity game to a speech recognition core and reports back to it. The static underscore
 * methods lazily create one shared instance and forward to its instance methods. StartRecord
 * builds a CoreControl, registers this object as its listener and starts listening. The core's
 * callbacks post Messages to mHandler, which updates mStatus, gathers n-best results in
 * wholeResult and sends text and events through UnityPlayer.UnitySendMessage to the receiver named
 * by SetUnityReceiver. Recorded audio is kept as a file path or an in-memory copy, and playThread
 * replays audio on a new thread.
 */
package com.zenlanor.speechengine;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.listener.OutsideCallListener;
import com.evrovan.speech.utils.CommonUtils;
import com.evrovan.speech.utils.FileOperator;
import com.evrovan.speech.utils.WavUtil;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class SG_SpeechAPI implements OutsideCallListener{
	private static final String TAG = "SG_SpeechAPI";
	/**
	 * Shared instance created lazily by GetInstance, and by each static wrapper when it finds
	 * null, before forwarding the call.
	 */
	public static SG_SpeechAPI m_Instance = null;
	private String m_sUnityReceiver;
	private CoreControl mCore;
	public static final int DEFAULT = 0;
	public static final int LISTENING = 1;
	public static final int WORKING = 2;
	public static final int ERROR = 3;	
	/**
	 * Set to LISTENING by StartRecord, WORKING by StopRecord or end of speech, DEFAULT on results
	 * or cancel, and ERROR on error or quiet quit.
	 */
	private int mStatus = DEFAULT;
	public static final int MSG_ON_RECORDSTART = 0;
	public static final int MSG_ON_RECORDSTOP = 1;
	public static final int MSG_ON_RESULT = 2;
	public static final int MSG_ON_ERROR = 3;
	public static final int MSG_ON_ENDOFSPEECH = 4;
	public static final int MSG_ON_PART_RESULT = 5;
	public static final int MSG_ON_QUIT_QUIETLY=6;
	public static final int MSG_ON_ENDOFSPEECH_IN_MEMORY=7;
	/**
	 * Raw 16-bit samples appended by onBufferReceived, two bytes each with the low byte first;
	 * cleared when end of speech is handled.
	 */
	final ByteArrayOutputStream mWaveBuffer = new ByteArrayOutputStream();
	private boolean mEndpointed = false;
	private String audioStoragePath = "";
	private int area = 0;
	/**
	 * Truncated to int when passed to CoreControl, so 6.7 becomes 6; a new value only applies at
	 * the next StartRecord.
	 */
	private float maxAudioTime = 6;
	private boolean isStoredInDisk = false;
	private byte[] audioInMemory = null;
	/**
	 * Copy of the last non-empty in-memory recording, returned by GetAudioBuffer and kept until a
	 * later recording replaces it.
	 */
	private byte[] audioBufferToSend = null;
	/**
	 * Passed to CoreControl at start; when false, the in-memory end-of-speech branch ends the task
	 * itself.
	 */
	private boolean isRecognizing = true;
	
	/**
	 * m_sUnityReceiver is the Unity object name set by SetUnityReceiver, so that call has to come
	 * before any message is sent.
	 */
	public void SendUnityMessage(String sMethod,String sMsg){
		UnityPlayer.UnitySendMessage(m_sUnityReceiver, sMethod, sMsg);
	}
	
	/**
	 * 写入文件的过程中可能出现异常
	 */
	public void saveDataToSDCardForDebug(byte[] data, boolean isSuccess) {
		FileOutputStream outputStream = null;

		String audioName = isSuccess ? "right_" : "wrong_";

		// 创建路径
		FileOperator.createDirectory("/sdcard/research/voice/", true, false);
		audioStoragePath = "/sdcard/research/voice/" + audioName
				+ System.currentTimeMillis() + ".wav";

		File audioFile = new File(this.audioStoragePath);
		try {
			if (!audioFile.exists()) {
				audioFile.createNewFile();
				outputStream = new FileOutputStream(audioFile);
			} else {
				if (audioFile.isFile()) {
					FileOperator.deleteFile(audioFile);
				} else {
					FileOperator.deleteDir(audioFile);
				}
				audioFile.createNewFile();
				outputStream = new FileOutputStream(audioFile);
			}

			WavUtil.constructWav(outputStream,
					ByteOrder.nativeOrder(), data);

			outputStream.flush();// 写入文件
			outputStream.close();// 关闭流

		} catch (Exception e) {
			e.printStackTrace();
			// The stream is closed here only when an exception skipped the close above.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	/**
	 * Unity gets the code here on the caller's thread, and again from the MSG_ON_ERROR branch
	 * after the core is destroyed.
	 */
	public void onError(int error) {
		String errorKey = "ERROR";
		Message message = mHandler.obtainMessage(MSG_ON_ERROR);
		SendUnityMessage("ProcessErrorCode",String.format("%d", error));
		Bundle b = new Bundle();
		b.putInt(errorKey, error);
		message.setData(b);
		message.sendToTarget();
	}
	public void onRecordStop(ArrayList<short[]> audioData) {
		Message message = mHandler.obtainMessage(MSG_ON_RECORDSTOP);
		message.obj = audioData;
		message.sendToTarget();
	}
	
	/**
	 * Writes each short as two bytes, low first, via shortToByte; FileOutputStream truncates an
	 * existing file before writing.
	 */
	private static void writeShorts(short[] shorts, String destination)
			throws IOException {
		File file = createFile(destination);
		FileOutputStream out = new FileOutputStream(file);
		for (short s : shorts) {
			out.write(shortToByte(s));
		}
		out.close();
	}
	private static File createFile(String destination) throws IOException {
		File file = new File(destination);
		if (!file.exists())
			file.createNewFile();
		return file;
	}

	/**
	 * Little-endian split: 0x1234 gives {0x34, 0x12}; -2 gives {0xFE, 0xFF}, since the arithmetic
	 * shift keeps the sign bits.
	 */
	public static byte[] shortToByte(short s) {
		int temp = s;
		byte[] b = new byte[2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (temp & 0xff); // 将最低位保存在最低位
			temp >>= 8; // 向右移位
		}
		return b;
	}	
	public void onEndOfSpeech(String audioStoragePath) {
		Message message = mHandler.obtainMessage(MSG_ON_ENDOFSPEECH);
		message.obj = audioStoragePath;
		message.sendToTarget();
	}
	
	/**
	 * Overload chosen by argument type: a byte array goes to the in-memory branch, while a String
	 * path goes to MSG_ON_ENDOFSPEECH.
	 */
	public void onEndOfSpeech(byte[] audioInMemory){
		Message message = mHandler.obtainMessage(MSG_ON_ENDOFSPEECH_IN_MEMORY);
		message.obj = audioInMemory;
		message.sendToTarget();
	}
	
	int mSpeechStart;
	public void onBeginningOfSpeech() {
		Message message = mHandler.obtainMessage(MSG_ON_RECORDSTART);
		// Byte offset in mWaveBuffer where speech began, i.e. the bytes buffered so far.
		mSpeechStart = mWaveBuffer.size();
	}
	public void onBufferReceived(short[] buffer) {

		// Same byte order as shortToByte: sample 0x0102 appends 0x02 and then 0x01.
		for (short shortSignal : buffer) {
			try {
				mWaveBuffer.write((byte) (shortSignal & 0xFF));
				mWaveBuffer.write((byte) (shortSignal >> 8 & 0xFF));
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Recreated by StartRecord, so it must exist before any result message arrives; partial and
	 * final results both append to it.
	 */
	List<List<String>> wholeResult;
	public void onResults(List<List<String>> results) {
		Message message = mHandler.obtainMessage(MSG_ON_RESULT);
		message.obj = results;
		message.sendToTarget();
	}
	public void onPartResults(List<List<String>> results) {
		Message message = mHandler.obtainMessage(MSG_ON_PART_RESULT);
		message.obj = results;
		message.sendToTarget();
	}
	public void onQuitQuietly(int error) {
		Message message = mHandler.obtainMessage(MSG_ON_QUIT_QUIETLY);
		Bundle b = new Bundle();
		b.putInt("ERROR", error);
		message.setData(b);
		message.sendToTarget();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the instance, so
	 * all callbacks are handled there, one at a time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = "";
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ON_RECORDSTART:
				SendUnityMessage("ProcessEvent", "SET_TASK_START");
				break;
			case MSG_ON_ERROR:
				final byte[] audioBuffer = mWaveBuffer.toByteArray();
				mStatus = ERROR;
				Bundle errorBundle = msg.getData();
				int error = errorBundle.getInt("ERROR");
				mCore.destroy();
				SendUnityMessage("ProcessErrorCode",String.format("%d", error));
				break;
			case MSG_ON_RESULT:
				mStatus = DEFAULT;
				// Appends copies of the new n-best lists, then joins the first candidate of every
				// entry collected so far. After partial [["hel"]] and final [["lo"]], the text is
				// "hello". Each list must be non-empty for get(0).
				List<List<String>> results=(List<List<String>>) msg.obj;
				int resultSize=results.size();
				result = "";
				for (int i = 0; i < resultSize; i++) {
					List<String> nBest=new ArrayList<String>();
					for(int k=0;k < results.get(i).size();k++) {
						nBest.add(results.get(i).get(k));
					}
					wholeResult.add(nBest);
				}
				for(int i=0;i< wholeResult.size();i++)
				{
					result += wholeResult.get(i).get(0);
				}
				
				SendUnityMessage("ProcessSpeechText", result);		
				mCore.destroy();
				SendUnityMessage("ProcessEvent", "SET_TASK_OVER");
				break;
			// Unlike a final result, this leaves the core running and only sends the running
			// concatenation.
			case MSG_ON_PART_RESULT:
				mStatus = DEFAULT;
				List<List<String>> partResult=(List<List<String>>) msg.obj;
				int partResultSize=partResult.size();	
				result = "";
				for(int i=0;i< partResultSize;i++)
				{
					List<String> nBest=new ArrayList<String>();
					for(int k=0;k< partResult.get(i).size();k++)
					{
						nBest.add(partResult.get(i).get(k));
					
					}
					wholeResult.add(nBest);
				}
				for(int i=0;i< wholeResult.size();i++)
				{
					result+=wholeResult.get(i).get(0);
				}

				SendUnityMessage("ProcessSpeechText", result);
				break;
			case MSG_ON_RECORDSTOP:
				// Flattens the chunks in order into one array; chunks of 3 and 2 samples give 5
				// values.
				ArrayList<short[]> audioChunks = (ArrayList<short[]>) msg.obj;
				int sz = audioChunks.size();
				int shortsCount = 0;
				for (int i = 0; i < sz; i++)
					shortsCount += audioChunks.get(i).length;

				short[] audioShortValues = new short[shortsCount];
				short[][] shorts = audioChunks.toArray(new short[sz][]);
				int index = 0;
				for (int j = 0; j < sz; j++)
					for (int k = 0; k < shorts[j].length; k++)
						audioShortValues[index++] = shorts[j][k];
				SendUnityMessage("ProcessEvent", "SET_SPEECH_END");
				break;
			case MSG_ON_ENDOFSPEECH:
				// Marks the utterance as ended and views the buffered bytes as native-order
				// shorts. It then resets mWaveBuffer so the next utterance starts from an empty
				// buffer.
				mStatus = WORKING;
				mEndpointed = true;
				ShortBuffer audio = ByteBuffer
						.wrap(mWaveBuffer.toByteArray())
						.order(ByteOrder.nativeOrder()).asShortBuffer();
				// 重新把position置为0
				((Buffer) audio).position(0);

				mWaveBuffer.reset();
				// With disk storage, msg.obj is the saved path that PlayAudio will read.
				if (isStoredInDisk) {
					audioStoragePath = (String) msg.obj;
					if (audioStoragePath == null)
						Log.e(TAG, "存储语音失败");
					else
						Log.e(TAG, "语音存储路径["+audioStoragePath+"]");
				}
				SendUnityMessage("ProcessEvent", "SET_SPEECH_END");
				break;
			// Sends whatever text has gathered in wholeResult as the final text, then destroys the
			// core and ends the task.
			case MSG_ON_QUIT_QUIETLY:
				final byte[] audioBuffe = mWaveBuffer.toByteArray();
				 result = "";
				mStatus = ERROR;
				Bundle messageData = msg.getData();
				int error1 = messageData.getInt("ERROR");
				for(int i=0;i< wholeResult.size();i++)
				{
					result += wholeResult.get(i).get(0);
				}
				SendUnityMessage("ProcessSpeechText", result);
				mCore.destroy();
				SendUnityMessage("ProcessEvent", "SET_TASK_OVER");
				break;
			case MSG_ON_ENDOFSPEECH_IN_MEMORY:{
				audioInMemory = (byte[]) msg.obj;
				if(audioInMemory == null || audioInMemory.length == 0) {
					Log.e(TAG, "获取内存中语音失败");
				}else{
					// Cloning gives GetAudioBuffer its own array, separate from the one the core
					// passed in.
					audioBufferToSend = audioInMemory.clone();
					Log.e(TAG, "获取内存中语音成功");
				}
				if (!isRecognizing) {
					SendUnityMessage("ProcessSpeechText", "");	
					mCore.destroy();
					SendUnityMessage("ProcessEvent", "SET_TASK_OVER");
				}
			}
				break;
			}
		}
	};
	/**
	 * Decodes as UTF-8; returns "" if the encoding is rejected.
	 */
	public String BytesToString(byte[] bytes)
	{
		String result="";
		try {
			result=new String(bytes,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Encodes as UTF-8; returns null if the encoding is rejected.
	 */
	public byte[] StringToBytes(String text)
	{
		byte[] bytes=null;
		try {
			bytes=text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Required by OutsideCallListener; readiness needs no handling here.
	 */
	@Override
	public void onReadyForSpeech(Bundle params) {
		
	}
	@Override
	public void onRmsChanged(float rmsdB) {
	}
	public void onClientChoose(int isFinish, int chosenItem) {
		
	}
	public void onClientClick(int item) {
		
	}
	public void onClientUpdate(int isFirst, int choice) {
		
	}	

	// 开始录音
	public void StartRecord() {
		Log.e(TAG, "_StartRecord");
		// A fresh list here keeps results from the previous session out of this one's text.
		wholeResult = new ArrayList<List<String>>();
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		// area, maxAudioTime, isStoredInDisk and isRecognizing are read only here, so setters
		// called mid-session affect the next session.
		mCore = new CoreControl(area, 5, 0, 1, 5, 0, 0, 0, 2, "", context,
				true, "/sdcard/", false, "/sdcard/SogouSpeech/", (int)maxAudioTime, isStoredInDisk, isRecognizing);
		mCore.setRecognizingListener(this);
		mStatus = LISTENING;
		// Unity is told the task started before listening begins.
		SendUnityMessage("ProcessEvent", "SET_TASK_START");
		mCore.startListening();
	}

	// 停止录音
	public void StopRecord() {
		Log.e(TAG, "_StopRecord");
		mStatus = WORKING;
		// Needs mCore from an earlier StartRecord; results then arrive through the listener
		// callbacks.
		mCore.stopListening();
	}

	// 取消录音
	public void CancelTask() {
		Log.e(TAG, "_CancelTask");
		mStatus = DEFAULT;
		// Cancels, then destroys the core and reports the end at once, without waiting for further
		// callbacks.
		mCore.cancelListening();
		mCore.destroy();
		// 返回任务结束消息
		SendUnityMessage("ProcessEvent", "SET_TASK_OVER");
	}

	// 初始化SDK
	public void InitSDK(String appId, String appKey) {

	}

	// 设置Unity端
	public void SetUnityReceiver(String sUnityReceiver) {
		m_sUnityReceiver = sUnityReceiver;
	}

	// 线程停止标志及线程
	private playThread mThread = null;

	// 播放音频
	public void PlayAudio(String audioPath) {
		// Plays the file at audioStoragePath, which is set by disk end-of-speech or by
		// saveDataToSDCardForDebug.
		if(audioStoragePath == null || audioStoragePath.length() == 0){
			SendUnityMessage("ProcessEvent", "SET_AUDIO_DECODEERROR");
			Log.e(TAG, "暂无可以播放的语音");
			return;
		}
		try {
			FileInputStream fis = new FileInputStream(audioStoragePath);
			// available() is taken as the file length and the whole file is read in one call.
			int length = fis.available();
			if (length <= 0) {
				Log.e(TAG, "语音文件内容为空");
				SendUnityMessage("ProcessEvent", "SET_AUDIO_DECODEERROR");
				fis.close();
				return;
			}
			byte[] data = new byte[length];
			fis.read(data);
			fis.close();

			// The old thread checks the flag only after CommonUtils.playAudio returns, so setting
			// it suppresses that thread's SET_AUDIO_PLAYOVER.
			if (mThread != null) {
				mThread.SetForceStop();
			}
			// 重新初始化线程
			mThread = new playThread(data);
			new Thread(mThread).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	// 播放二进制音频
	public void PlayAudioBuffer(byte[] buffer) {
		Log.e(TAG, "_PlayAudioBuffer");
		// Only null is rejected here; an empty array reaches playThread, which reports
		// SET_AUDIO_DECODEERROR.
		if (buffer == null) {
			Log.e(TAG, "语音数据为空");
			SendUnityMessage("ProcessEvent", "SET_AUDIO_DECODEERROR");
			return;
		}
		if (mThread != null) {
			mThread.SetForceStop();
		}
		// 重新初始化线程
		mThread = new playThread(buffer);
		new Thread(mThread).start();
	}
	
	public byte[] GetAudioBuffer(){
		// Null for both no recording and an empty one.
		if(audioBufferToSend == null || audioBufferToSend.length == 0){
			Log.e(TAG, "audioInMemory为空");
			return null;
		}else{
			return audioBufferToSend;
		}
	}
	
	public void SetMaxRecordInterval(float interval){
		maxAudioTime = interval;
	}
	
	public void SetRecognizeEnable(boolean enable){
		isRecognizing = enable;
	}

	/**
	 * 播放二进制数组中的音频
	 */
	class playThread implements Runnable {
		private byte[] audioData;
		/**
		 * volatile so a flag set from the calling thread is seen by the playback thread.
		 */
		private volatile boolean isForceStop = false;

		public playThread(byte[] data) {
			this.audioData = data;
		}

		public void SetForceStop() {
			this.isForceStop = true;
		}

		@Override
		public void run() {
			try {
				if (audioData == null || audioData.length == 0) {
					SendUnityMessage("ProcessEvent", "SET_AUDIO_DECODEERROR");
					Log.e(TAG, "语音文件为空");
					return;
				} else {
					int result = CommonUtils.playAudio(audioData);

					// A negative return from CommonUtils.playAudio is treated as a playback error
					// and also skips the play-over event.
					if (result < 0) {
						SendUnityMessage("ProcessEvent",
								"SET_AUDIO_DECODEERROR");
						Log.e(TAG, "播放语音文件出错，错误码：" + result);
						return;
					}
					if (!isForceStop) {
						SendUnityMessage("ProcessEvent", "SET_AUDIO_PLAYOVER");
					}
					Log.e(TAG, "播放语音成功");
				}
			} catch (Exception e) {
				SendUnityMessage("ProcessEvent", "SET_AUDIO_DECODEERROR");
				e.printStackTrace();
			}
		}
	}
	
	public static SG_SpeechAPI GetInstance(){
		// Created on first use; later calls return the same object.
		if (m_Instance == null) {
			m_Instance = new SG_SpeechAPI();
		}
		return m_Instance;
	}
	/**
	 * Every static entry point below creates the instance when it is null; all but the last two
	 * also log that case.
	 */
	public static void _InitSDK(String appId, String appKey){
		if (m_Instance == null) {
			Log.e(TAG, "Instance is null");
			m_Instance = new SG_SpeechAPI();
		}
		m_Instance.InitSDK(appId, appKey);
	}

	public static void _SetUnityReceiver(String sUnityReceiver){
		if (m_Instance == null) {
			Log.e(TAG, "Instance is null");
			m_Instance = new SG_SpeechAPI();
		}
		m_Instance.SetUnityReceiver(sUnityReceiver);
	}
	public static void _StartRecord(){
		if (m_Instance == null) {
			Log.e(TAG, "Instance is null");
			m_Instance = new SG_SpeechAPI();
		}
		m_Instance.StartRecord();
	}
	public static void _StopRecord(){
		if (m_Instance == null) {
			Log.e(TAG, "Instance is null");
			m_Instance = new SG_SpeechAPI();
		}
		m_Instance.StopRecord();
	}
	public static void _CancelTask(){
		if (m_Instance == null) {
			Log.e(TAG, "Instance is null");
			m_Instance = new SG_SpeechAPI();
		}
		m_Instance.CancelTask();
	}
	public static void _PlayAudio(String audioPath){
		if (m_Instance == null) {
			Log.e(TAG, "Instance is null");
			m_Instance = new SG_SpeechAPI();
		}
		m_Instance.PlayAudio(audioPath);
	}
	public static void _PlayAudioBuffer(byte[] buffer){
		if (m_Instance == null) {
			Log.e(TAG, "Instance is null");
			m_Instance = new SG_SpeechAPI();
		}
		m_Instance.PlayAudioBuffer(buffer);
	}
	public static byte[] _GetAudioBuffer(){
		if (m_Instance == null) {
			Log.e(TAG, "Instance is null");
			m_Instance = new SG_SpeechAPI();
		}
		return m_Instance.GetAudioBuffer();
	}
	public static void _SetMaxRecordInterval(float interval){
		if (m_Instance == null) {
			m_Instance = new SG_SpeechAPI();
		}
		m_Instance.SetMaxRecordInterval(interval);
	}
	public static void _SetRecognizeEnable(boolean enable){
		if (m_Instance == null) {
			m_Instance = new SG_SpeechAPI();
		}
		m_Instance.SetRecognizeEnable(enable);
	}
}
