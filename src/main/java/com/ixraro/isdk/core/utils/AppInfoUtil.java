/*
 * Reads string values from the application's manifest meta-data using the Context saved by
 * InitUtil, and returns "" whenever a value cannot be read, so callers test for emptiness instead
 * of null.
 */
package com.ixraro.isdk.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取 AndroidManifest 中 application 的 meta-data
 */
public class AppInfoUtil {

    /**
     * @param key meta-data 名称
     * @return meta-data 的值, 没有时返回 ""
     */
    public static String getMetaData(String key) {
        // Until CheckUtil.checkInit has stored a Context there is nothing to read, so every getter
        // here yields "".
        Context context = InitUtil.getContext();
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) {
                return "";
            }
            // String.valueOf keeps non-string values usable: a numeric meta-data entry such as
            // 1001 comes back as "1001".
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            return "";
        }
    }

    public static String getAppKey() {
        return getMetaData("isdk.app_key");
    }

    public static String getChannelID() {
        return getMetaData("isdk.channel_id");
    }

    public static String getMediaChannelID() {
        return getMetaData("isdk.media_channel_id");
    }

    public static String getDebugMode() {
        return getMetaData("isdk.debug_mode");
    }

    public static String getUrlUser() {
        return getMetaData("isdk.url_user");
    }

    public static String getUrlAccount() {
        return getMetaData("isdk.url_account");
    }

    public static String getUrlBilling() {
        return getMetaData("isdk.url_billing");
    }

    /**
     * @return 应用版本名, 取不到时返回 ""
     */
    public static String getVersionName(Context context) {
        // Takes the Context directly rather than the saved one, so it works before
        // CheckUtil.checkInit runs.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            return "";
        }
    }
}
