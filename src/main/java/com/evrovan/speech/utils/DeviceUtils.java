/*
 * Gathers device and app details and joins them into a query string. buildQueryString has to run
 * first, because it stores the Context, TelephonyManager and ConnectivityManager in static fields.
 * The other getters read those fields, and those that use the Context fail while it is null.
 * System properties are read through reflection on android.os.SystemProperties, and the lookup is
 * cached in static fields. getImei falls back through several identifiers so that it still returns
 * a value when some are missing.
 */
package com.evrovan.speech.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

public class DeviceUtils {
    private static Context context;
    private static ConnectivityManager connectivityManager;
    private static Method getIntMethod;
    private static Class<?> sysPropsClass;
    private static TelephonyManager telephonyManager;

    /**
     * Returns defVal when the reflective call fails, including when the method lookup failed and
     * getIntMethod is still null.
     */
    public static int getSystemPropertyInt(String key, int defVal) {
        initSystemProperties();
        try {
            return (Integer) getIntMethod.invoke(sysPropsClass, key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
            return defVal;
        }
    }

    public static void log(String msg) {
    }

    private static void initSystemProperties() {
        try {
            // sysPropsClass is set before getDeclaredMethod runs, so a failed method lookup is not
            // tried again.
            if (sysPropsClass == null) {
                sysPropsClass = Class.forName("android.os.SystemProperties");
                getIntMethod = sysPropsClass.getDeclaredMethod("getInt", String.class, int.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getClientType() {
        return "2";
    }

    public static int getSdkVersion() {
        return getSystemPropertyInt("ro.build.version.sdk", -1);
    }

    /**
     * Returns null when the package is not found, and buildQueryString then appends the text null.
     */
    public static String getVersionName() {
        String versionName = null;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log(e.toString());
        }
        return versionName;
    }

    public static String getScreenResolution() {
        String resolution;
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Swapping the sides keeps the reported order the same as in portrait.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resolution = dm.heightPixels + "x" + dm.widthPixels;
        } else {
            resolution = dm.widthPixels + "x" + dm.heightPixels;
        }
        return resolution;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The order is: telephony device id, with the Android ID used instead if it is all '0'; then
     * the Wi-Fi MAC; then the Android ID.
     */
    public static String getImei() {
        String deviceId = null;
        if (telephonyManager != null) {
            deviceId = telephonyManager.getDeviceId();
        }
        if (deviceId != null) {
            return isRepeatedChar(deviceId, '0') ? getAndroidId() : deviceId;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            // Android 6 and later answer every app with this placeholder instead of the MAC
            if (info != null && !"02:00:00:00:00:00".equals(info.getMacAddress())) {
                return info.getMacAddress();
            }
        }
        return getAndroidId();
    }

    /**
     * The fixed value is used when there is no TelephonyManager or when it returns no subscriber
     * id.
     */
    public static String getImsi() {
        String subscriberId = "310260000000000";
        if (telephonyManager != null) {
            subscriberId = telephonyManager.getSubscriberId();
            if (subscriberId != null) {
                return subscriberId;
            }
            subscriberId = "310260000000000";
        }
        return subscriberId;
    }

    /**
     * Current milliseconds followed by a random int from 0 to 9999, with no padding, so the length
     * varies; a draw of 7 adds one digit.
     */
    public static String getRandomId() {
        return String.valueOf(System.currentTimeMillis()) + (int) (10000.0d * Math.random());
    }

    /**
     * True for null, for the empty string and for a string made only of ch. DeviceInfo and getImei
     * use it to treat such ids as absent.
     */
    public static boolean isRepeatedChar(String str, char ch) {
        if (str == null) {
            return true;
        }
        int length = str.length();
        for (int i = 0; i < length; i++) {
            if (str.charAt(i) != ch) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds a fresh random id as parameter r, so each call yields a new string.
     */
    public static String appendRandomId(String querystring) {
        if (querystring == null) {
            return "";
        }
        return querystring + "&r=" + getRandomId();
    }

    public static String buildQueryString(Context cxt, TelephonyManager manager, ConnectivityManager cm) {
        context = cxt;
        telephonyManager = manager;
        connectivityManager = cm;
        // log has an empty body, so these lines write nothing, although each getter still runs.
        log("versionName:" + getVersionName());
        log("sdkVersion:" + getSdkVersion());
        log("sysResolution:" + getScreenResolution());
        log("phoneType:" + getModel());
        log("channel:" + getChannel());
        log("imei:" + getImei());
        log("imsi:" + getImsi());
        log("channelFirstInstalled:" + getChannelFirstInstalled());
        log("networkType:" + getNetworkType());
        log("randomID:" + getRandomId());
        // Keys a to p are added in a fixed order. d is left empty, and e, g, m and n are
        // constants.
        StringBuilder sb = new StringBuilder("a=");
        sb.append(getClientType());
        sb.append("&b=");
        sb.append(cxt.getPackageName());
        sb.append("&c=");
        sb.append(getVersionName());
        sb.append("&d=");
        sb.append("&e=Android");
        sb.append("&f=");
        sb.append(getSdkVersion());
        sb.append("&g=");
        sb.append("zh_CN");
        sb.append("&h=");
        sb.append(getScreenResolution());
        sb.append("&i=");
        sb.append(getModel());
        sb.append("&j=");
        sb.append(getChannel());
        sb.append("&k=");
        sb.append(getImei());
        sb.append("&l=");
        sb.append(getImsi());
        sb.append("&m=");
        sb.append("460");
        sb.append("&n=");
        sb.append("00");
        sb.append("&o=");
        sb.append(getChannelFirstInstalled());
        sb.append("&p=");
        sb.append(getNetworkType());
        return sb.toString();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getChannel() {
        return "";
    }

    public static String getChannelFirstInstalled() {
        return "";
    }

    /**
     * Returns 0 when no ConnectivityManager was stored, -1 when there is no active network, and
     * otherwise that network's ConnectivityManager type constant.
     */
    public static int getNetworkType() {
        if (connectivityManager == null) {
            return 0;
        }
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().getType();
        }
        log("getNetworkType error!!!");
        return -1;
    }
}
