/*
 * Gathers device facts for MBI logs: device id, app version, build fields, screen pixels, a root
 * check, time zone and total memory; several methods delegate to the core classes of the same
 * kind.
 */
package com.ixraro.isdk.mbi.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * MBI 日志用的设备信息
 */
public class SystemUtils {
	public static String getDeviceId(Context context) {
		return com.ixraro.isdk.core.utils.SystemUtils.getDeviceId(context);
	}

	public static String getAppVersionName(Context context) {
		return com.ixraro.isdk.core.utils.AppInfoUtil.getVersionName(context);
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getProduct() {
		return Build.PRODUCT;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static int getScreenHeightSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getScreenWidthSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 是否已 root: 系统路径中存在 su
	 */
	public static boolean getRootAhth() {
		// Root is assumed as soon as an su binary exists at any one of these three fixed paths.
		String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	public static String getDeviceTimeZone() {
		return com.ixraro.isdk.core.utils.SystemUtils.getDeviceTimeZone();
	}

	/**
	 * 总内存(MB)
	 */
	public static long getMemoryTotalMB(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Bytes are divided by 1024 twice with integer division, so 3,221,225,472 bytes gives 3072
		// MB and any remainder is dropped.
		return info.totalMem / 1024 / 1024;
	}
}
