/*
 * External storage counts as usable only when it is mounted and the app also holds
 * WRITE_EXTERNAL_STORAGE.
 */
package com.ixraro.isdk.mbi.util;

import android.Manifest;
import android.os.Environment;

import com.ixraro.isdk.core.utils.InitUtil;

/**
 * SD 卡状态
 */
public class SDCardUtils {
	/**
	 * SD 卡已挂载并且有写权限时可用
	 */
	public static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& InitUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
}
