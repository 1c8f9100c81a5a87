package com.ixraro.isdk.mbi.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixraro.isdk.mbi.callback.MBICallBack;
import com.ixraro.isdk.mbi.util.SystemUtils;

public class MBIServiceManager {
	private static MBIServiceManager instance = new MBIServiceManager();
	private static Context mContext;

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
	 * The work runs on the main looper, queued at the call, and ends in onFinished.
	 */
	public void init(Activity activity, String logName, boolean debug, String appKey, String uploadUrl, final MBICallBack callBack) {
		mContext = activity.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFinished();
			}
		});
	}

	public void onDestroy() {
	}

	public static String getDeviceId(Context context) {
		return SystemUtils.getDeviceId(context);
	}

	public static Context getContext() {
		return mContext;
	}
}
