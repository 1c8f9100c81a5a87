/*
 * Sets up MBI logging and uploads the log files. init stores the Context at once and queues the
 * rest on the main looper: configuration into static fields, log directories, the activation,
 * start and ads logs, and then the callback. upload snapshots that state and hands work to a
 * single daemon thread, which sends each file's unsent complete lines as JSON and records a byte
 * offset per file path in preferences, so lines are not resent once the server answers 200.
 */
package com.ixraro.isdk.mbi.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixraro.isdk.mbi.callback.MBICallBack;
import com.ixraro.isdk.mbi.constant.MBIConstant;
import com.ixraro.isdk.mbi.log.MBILog;
import com.ixraro.isdk.mbi.util.FileUtils;
import com.ixraro.isdk.mbi.util.LogUtils;
import com.ixraro.isdk.mbi.util.SDCardUtils;
import com.ixraro.isdk.mbi.util.SPUtils;
import com.ixraro.isdk.mbi.util.SystemUtils;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MBIServiceManager {
	private static MBIServiceManager instance = new MBIServiceManager();
	/**
	 * Application context, set synchronously by init; upload does nothing while it is null.
	 */
	private static Context mContext;
	/**
	 * Set inside init's posted task, so uploads requested before that task runs are dropped, not
	 * queued.
	 */
	private static String mUploadUrl;
	/** How far each log file has been sent, by path. */
	private static final String UPLOAD_SP = "mbi_upload";
	/** One thread uploads in turn, so a line is sent once. */
	private static final ExecutorService uploader = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "mbi-upload");
			// A daemon thread does not keep the process alive, so queued uploads may never run if
			// the app exits.
			thread.setDaemon(true);
			return thread;
		}
	});

	private MBIServiceManager() {
	}

	public static MBIServiceManager getInstance() {
		if (instance == null) {
			synchronized (MBIServiceManager.class) {
				if (instance == null) {
					instance = new MBIServiceManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化: 日志目录、激活日志(每次安装一次)、SDK 启动日志、google 广告日志(一次), 然后 onFinished
	 * The work runs on the main looper, queued at the call, and ends in onFinished.
	 */
	public void init(Activity activity, final String logName, final boolean debug, final String appKey, final String uploadUrl, final MBICallBack callBack) {
		mContext = activity.getApplicationContext();
		// Posting queues the work even when init is already on the main thread, so it runs after
		// init returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MBILog.getInstance().setDebug(debug);
				MBIConstant.APP_KEY = appKey;
				mUploadUrl = uploadUrl;
				MBIConstant.DIR.MEMORY_DIR = mContext.getFilesDir().getAbsolutePath();
				MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR = MBIConstant.DIR.MEMORY_DIR + File.separator + "cmbi" + File.separator + logName;
				// Without an available SD card the SD paths stay empty, and upload skips empty
				// directories.
				MBIConstant.DIR.SDCARD_DIR = SDCardUtils.isAvailable() ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
				MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR = TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR) ? ""
						: MBIConstant.DIR.SDCARD_DIR + File.separator + "cmbi" + File.separator + logName;
				// Directories are created once, guarded by a preference flag.
				if (TextUtils.isEmpty(SPUtils.getCreateDirSP(mContext))) {
					FileUtils.createMemoryAndSDCardDir(mContext, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
					SPUtils.setCreateDirSP(mContext, "1");
				}
				// The activation flag is set only when the write succeeded, so a failed write is
				// retried on the next init.
				if (TextUtils.isEmpty(SPUtils.getActiveSP(mContext))
						&& MBILogManager.print(mContext, LogUtils.getActiveFirstLine(), LogUtils.getActiveContent(mContext), MBILogManager.ACTIVE_LOG)) {
					SPUtils.setActiveSP(mContext, "1");
				}
				MBILogManager.print(mContext, LogUtils.getSDKStartFirstLine(), LogUtils.getSDKStartContent(mContext), MBILogManager.SDK_START_LOG);
				String referrer = SPUtils.getReferrerSP(mContext);
				if (!TextUtils.isEmpty(referrer)) {
					try {
						// printLogLine writes only a new file, so the ads line is written once
						LogUtils.printLogLine(mContext, LogUtils.getAdwordsContent(mContext, referrer), MBILogManager.ADWORDS_LOG);
					} catch (UnsupportedEncodingException e) {
						MBILog.getInstance().e(e);
					}
					// upload is called directly because this write does not go through print.
					upload();
				}
				callBack.onFinished();
			}
		});
	}

	/**
	 * 退出时上传剩余日志
	 */
	public void onDestroy() {
		upload();
	}

	public static String getDeviceId(Context context) {
		return SystemUtils.getDeviceId(context);
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Sends the unsent whole lines of every log file to the upload URL and records how far it got.
	 */
	void upload() {
		// Values are read here, on the caller's thread, and the task uses only these copies.
		final Context context = mContext;
		final String url = mUploadUrl;
		final String appKey = MBIConstant.APP_KEY;
		final String[] dirs = {MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR};
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		uploader.execute(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences(UPLOAD_SP, Context.MODE_PRIVATE);
				for (String dir : dirs) {
					File[] files = TextUtils.isEmpty(dir) ? null : new File(dir).listFiles();
					for (int i = 0; files != null && i < files.length; i++) {
						// Offsets are keyed by full path, so the SD and internal copies of one
						// file name are tracked apart; a new file starts at 0.
						long sent = sp.getLong(files[i].getPath(), 0);
						try {
							byte[] bytes = readFrom(files[i], sent);
							int end = bytes.length;
							// Bytes after the last newline are a line still being written and are
							// left for a later run; for "a\nb\nc" end stops at 4.
							while (end > 0 && bytes[end - 1] != '\n') {
								end--;
							}
							if (end > 0 && post(url, new JSONObject().put("appkey", appKey).put("file", files[i].getName())
									.put("lines", new JSONArray(Arrays.asList(new String(bytes, 0, end - 1, "UTF-8").split("\n")))))) {
								// The offset moves only after a 200 reply, by the bytes sent: 0 +
								// 4 gives 4, so "c" is read first next time.
								sp.edit().putLong(files[i].getPath(), sent + end).commit();
							}
						} catch (IOException | JSONException e) {
							// An error leaves the offset unchanged, so the same lines are retried
							// on the next upload.
							MBILog.getInstance().e(e);
						}
					}
				}
			}
		});
	}

	private static byte[] readFrom(File file, long offset) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			byte[] bytes = new byte[(int) (in.length() - offset)];
			in.seek(offset);
			in.readFully(bytes);
			return bytes;
		} finally {
			in.close();
		}
	}

	private static boolean post(String url, JSONObject body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// a server that does not answer in time gives up the upload, as loopj's requests do, and the lines stay unsent
			connection.setConnectTimeout(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
			connection.setReadTimeout(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, counts as not sent.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			connection.disconnect();
		}
	}
}
