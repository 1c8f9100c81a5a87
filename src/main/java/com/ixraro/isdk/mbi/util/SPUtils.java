/*
 * Stores and reads three string flags, active, create_dir and referrer, in the private
 * SharedPreferences file "mbi_sp". Each setter wraps one key in a map for saveSP. Each getter
 * loads the whole file through getSP and returns the value, or "" when the key is absent. Only the
 * given entries are put into the editor, so one setter leaves the other keys untouched.
 */
package com.ixraro.isdk.mbi.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SPUtils {

	/**
	 * Puts each entry with the typed editor method that matches its runtime class. Values of any
	 * other type, such as null or Double, are skipped without error. commit writes synchronously
	 * and returns whether it succeeded, which the setters below ignore.
	 */
	private static boolean saveSP(Context context, String name, Map<String, Object> paramMap) {
		SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		for(Map.Entry<String, Object> entry : paramMap.entrySet()) {
			Object value = entry.getValue();
			if(value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if(value instanceof Float) {
				editor.putFloat(entry.getKey(), (Float) value);
			} else if(value instanceof Long) {
				editor.putLong(entry.getKey(), (Long) value);
			} else if(value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else if(value instanceof String) {
				editor.putString(entry.getKey(), (String) value);
			}
		}
		return editor.commit();
	}
	
	private static Map<String, Object> getSP(Context context, String name) {
		SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// getAll returns every stored key of the file, and the cast to Map<String, Object> is
		// unchecked.
		return (Map<String, Object>) preferences.getAll();
	}
	
	/**
	 * 保存激活日志的标识
	 * @param context
	 * @param active
	 */
	public static void setActiveSP(Context context, String active) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("active", active);
		saveSP(context, "mbi_sp", paramMap);
	}
	/**
	 * 获取激活日志的标识
	 * @param context
	 * @return
	 */
	public static String getActiveSP(Context context) {
		// Starts as "" so an unset key yields an empty string. The String cast relies on
		// setActiveSP storing a string.
		String active = "";
		Map<String, Object> map = getSP(context, "mbi_sp");
		if (map != null && map.get("active") != null) {
			active = (String) map.get("active");
		}
		return active;
	}
	/**
	 * 保存创建文件夹的标识
	 * @param context
	 * @param createDir
	 */
	public static void setCreateDirSP(Context context, String createDir) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("create_dir", createDir);
		saveSP(context, "mbi_sp", paramMap);
	}
	/**
	 * 获取创建文件夹的标识
	 * @return
	 */
	public static String getCreateDirSP(Context context) {
		// Returns "" until setCreateDirSP has stored a value.
		String createDir = "";
		Map<String, Object> map = getSP(context, "mbi_sp");
		if (map != null && map.get("create_dir") != null) {
			createDir = (String) map.get("create_dir");
		}
		return createDir;
	}
	
	/**
	 * 保存google广告日志的标识
	 * @param context
	 * @param referrer
	 */
	public static void setReferrerSP(Context context, String referrer) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("referrer", referrer);
		saveSP(context, "mbi_sp", paramMap);
	}
	/**
	 * 获取google广告日志的标识
	 * @param context
	 * @return
	 */
	public static String getReferrerSP(Context context) {
		// Returns "" until setReferrerSP has stored a value.
		String referrer = "";
		Map<String, Object> map = getSP(context, "mbi_sp");
		if (map != null && map.get("referrer") != null) {
			referrer = (String) map.get("referrer");
		}
		return referrer;
	}
}
