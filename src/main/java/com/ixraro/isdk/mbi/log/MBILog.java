/*
 * Singleton logcat writer with tag MBI that stays silent until debug is turned on.
 */
package com.ixraro.isdk.mbi.log;

import android.util.Log;

/**
 * MBI 日志输出, 只在 debug 模式下输出
 */
public class MBILog {
	private static final String TAG = "MBI";
	private static MBILog instance = new MBILog();
	/**
	 * Starts false; MBIServiceManager.init sets it from its debug argument inside the posted
	 * main-looper task, so earlier calls log nothing.
	 */
	private boolean debug = false;

	private MBILog() {
	}

	public static MBILog getInstance() {
		return instance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void d(String msg) {
		if (debug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public void e(String msg) {
		if (debug) {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public void e(Throwable e) {
		if (debug) {
			Log.e(TAG, String.valueOf(e), e);
		}
	}
}
