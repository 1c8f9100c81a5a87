/*
 * Wraps SharedPreferences for SDK data: generic save and read helpers over any named file, plus
 * setters and getters for the token, the uid and the bind flag in the account file. Each setter
 * builds a one-entry map and goes through saveSP, so writing one key leaves the other keys in the
 * file as they were.
 */
package com.ixraro.isdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences 工具: 账号 token、uid 与绑定标志
 */
public class SPUtils {
    private static final String SP_ACCOUNT = "isdkAccountSp";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_UID = "uid";
    private static final String KEY_IS_BIND = "isBind";

    /**
     * 保存多个值, 只保存 String、Boolean
     */
    public static boolean saveSP(Context context, String name, Map<String, Object> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Values of any other type, including null, are skipped silently and never written.
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            }
        }
        // commit writes synchronously and returns whether it succeeded, which becomes this
        // method's result.
        return editor.commit();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getSP(Context context, String name) {
        // getAll returns the stored values with their own types; the bind flag, for example, comes
        // back as a Boolean.
        return (Map<String, Object>) context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }

    /**
     * @return 指定 SP 文件中 key 的字符串值, 没有时返回 ""
     */
    public static String getSPInfoByName(Context context, String spName, String key) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getTokenSP(Context context) {
        return getSPInfoByName(context, SP_ACCOUNT, KEY_TOKEN);
    }

    public static void setTokenSP(Context context, String token) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(KEY_TOKEN, token);
        saveSP(context, SP_ACCOUNT, values);
    }

    public static String getUidSP(Context context) {
        return getSPInfoByName(context, SP_ACCOUNT, KEY_UID);
    }

    public static void setUidSP(Context context, String uid) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(KEY_UID, uid);
        saveSP(context, SP_ACCOUNT, values);
    }

    /**
     * Stored as a Boolean, so getSPInfoByName, which reads strings, cannot read this key; use
     * getSP instead.
     */
    public static void setIsBindSP(Context context, boolean isBind) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(KEY_IS_BIND, isBind);
        saveSP(context, SP_ACCOUNT, values);
    }
}
