/*
 * Builds a device identifier that should stay the same across launches, plus assorted device,
 * store, dialog and update helpers. getDeviceId(Context) keeps the id in the DEVICE_ID
 * SharedPreferences file and mirrors it into a guid.isdk file on storage through getUuid. getUuid
 * either reads that file, writing the given value only when the file is missing, or deletes and
 * rewrites it. Hardware and random parts of the id come from getDeviceId(Context, DEVICE_TYPE).
 * Every dialog and browser launch is posted to the main looper, so these helpers can be called
 * from any thread. The rating dialog counts OK and cancel presses in RATE_TIMES preferences that
 * getRateTimes reads, and getNewVersion fetches update info and hands it to showDialog.
 */
package com.ixraro.isdk.core.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.exception.ISDKException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {
    /**
     * Preferences file holding the id; SP_KEY_UUID is the key used by the old-version path and
     * SP_KEY_GUID the key for the current id.
     */
    private static String SP_FILE_NAME = "DEVICE_ID";
    private static String SP_KEY_UUID = "UUID";
    private static String SP_KEY_GUID = "GUID";
    /**
     * Retry counter for getUUIDForThree, shared by all calls; it is reset to 0 after a successful
     * read or once the retries run out.
     */
    private static int UUID_TIMES = 0;

    /**
     * 每次打开应用获取的deviceID必须是一致的，
     * 每次在安装应用时静默生成一个guid,
     * 以后每次打开应用都可以获取到
     */
    public static String getDeviceId(Context context) {

        String device_id = "";
        StringBuilder builder = new StringBuilder();
        try {
            // Both stored values default to "" when absent; mac is read again on every call and is
            // prefixed to ids built below.
            SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE);
            String uuid = sp.getString(SP_KEY_UUID, "");
            String guid = sp.getString(SP_KEY_GUID, "");
            String mac = getDeviceId(context, DEVICE_TYPE.MAC);
            String oldversion = AppInfoUtil.getMetaData("isdk.old_version");
            // Apps whose meta-data isdk.old_version is "1" keep the older scheme, which stores the
            // id under UUID and returns MAC plus that value on every call.
            if (oldversion.equals("1")) {
                LogUtil.d("old version like tapstormtrials");
                if (!StringUtils.isEmpty(uuid)) {
                    if (!StringUtils.isEmpty(mac)) {
                        builder.append(mac);
                    }
                    // A stored value longer than 36 characters, the length of a java.util.UUID
                    // string, is dropped here, so the result is only the MAC.
                    if (uuid.length() > 36) {
                        builder.append("");
                    } else {
                        builder.append(uuid);
                    }
                    device_id = builder.toString();
                    return device_id;
                } else {
                    if (!StringUtils.isEmpty(mac)) {
                        builder.append(mac);
                    }
                    // No stored value yet: a fresh random UUID goes to getUuid, which writes it to
                    // guid.isdk only if that file is missing and otherwise returns the file's
                    // first line, so an id left in the file earlier wins; the result is saved
                    // under UUID.
                    String deviced_uuid = getDeviceId(context, DEVICE_TYPE.UUID);
                    device_id = getUuid(context, deviced_uuid, false);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(SP_KEY_UUID, device_id);
                    editor.commit();
                    if (device_id.length() > 36) {
                        builder.append("");
                    } else {
                        builder.append(device_id);
                    }
                    device_id = builder.toString();
                    return device_id;
                }
            }

            // Current scheme: the GUID preference is authoritative; when it is empty the id is
            // recovered from the file, migrated from UUID, or created, and then stored under GUID.
            if (StringUtils.isEmpty(guid)) {
                if (StringUtils.isEmpty(uuid)) {
                    // Reads guid.isdk with an empty default, so a missing file is created empty
                    // and readLine then yields null rather than text.
                    String uuidtype = getUuid(context, "", false);
                    if (StringUtils.isEmpty(uuidtype)) {
                        // Nothing recoverable: the id is built as MAC plus a random UUID, e.g. a
                        // 17-character MAC and a 36-character UUID give 53 characters; it is
                        // stored under GUID even when getUUIDForThree reports no file content.
                        if (!StringUtils.isEmpty(mac)) {
                            builder.append(mac);
                        }
                        builder.append(getDeviceId(context, DEVICE_TYPE.UUID));
                        device_id = builder.toString();
                        LogUtil.d(" deviceID guid: " + device_id);
                        String id = getUUIDForThree(context, device_id);
                        if (StringUtils.isEmpty(id)) {
                            LogUtil.d("save guid to SD-card failed!");
                        }
                        LogUtil.d("deviceID uuid after save: "
                                + builder.toString());
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(SP_KEY_GUID, builder.toString());
                        editor.commit();
                        return builder.toString();
                    } else if (uuidtype.length() > 36) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(SP_KEY_GUID, uuidtype);
                        editor.commit();
                        return uuidtype;
                    } else {
                        // A file value of 36 characters or fewer gets the MAC prefixed, and the
                        // file is rewritten with the combined id so later reads match it.
                        if (!StringUtils.isEmpty(mac)) {
                            builder.append(mac);
                        }
                        builder.append(uuidtype);
                        uuidtype = builder.toString();
                        String id = getUuid(context, uuidtype, true);
                        if (StringUtils.isEmpty(id) || !id.equals(uuidtype)) {
                            LogUtil.d("save guid to SD-card failed!");
                        }
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(SP_KEY_GUID, uuidtype);
                        editor.commit();
                        return uuidtype;
                    }
                } else {
                    // Migration from the old UUID key: the stored value becomes the GUID, with the
                    // MAC prefixed unless it is already over 36 characters.
                    if (uuid.length() > 36) {
                        guid = uuid;
                    } else {
                        if (!StringUtils.isEmpty(mac)) {
                            builder.append(mac);
                        }
                        builder.append(uuid);
                        guid = builder.toString();
                    }
                    // Reads the file first and rewrites it only when its content differs from
                    // guid; a failed rewrite is only logged and the id is still returned.
                    String id = getUuid(context, guid, false);
                    if (StringUtils.isEmpty(id) || !id.equals(guid)) {
                        id = getUuid(context, guid, true);
                        if (StringUtils.isEmpty(id) || !id.equals(guid)) {
                            LogUtil.d("save guid to SD-card failed!");
                        }
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(SP_KEY_GUID, guid);
                    editor.commit();
                    return guid;
                }
            } else {
                // GUID already stored: the preference value is returned as is, and the file is
                // checked and rewritten if it no longer matches, keeping both copies in step.
                String id = getUuid(context, guid, false);
                if (id == null || !id.equals(guid)) {
                    id = getUuid(context, guid, true);
                    if (StringUtils.isEmpty(id) || !id.equals(guid)) {
                        LogUtil.d("save guid to SD-card failed!");
                    }
                }
                LogUtil.d("return guid: " + guid);
                return guid;
            }

        } catch (Exception e) {
            // Any exception is logged and whatever the builder holds so far is returned, which can
            // be just the MAC or an empty string.
            LogUtil.e(e);
        }
        LogUtil.d("return deviceId: " + builder.toString());
        return builder.toString();
    }

    /**
     * Reads guid.isdk via getUuid without rewriting; when that yields text it resets UUID_TIMES
     * and returns device_id, otherwise it makes up to two further nested reads counted in
     * UUID_TIMES, and this call returns null whatever those reads give.
     */
    private static String getUUIDForThree(Context context, String device_id) {
        String uuid = getUuid(context, device_id, false);
        if (StringUtils.isEmpty(uuid)) {
            if (UUID_TIMES++ < 2) {
                getUUIDForThree(context, device_id);
            } else {
                UUID_TIMES = 0;
            }
            return null;
        } else {
            UUID_TIMES = 0;
            return device_id;
        }
    }

    /**
     * Returns one raw identifier chosen by type; a null from the platform call is appended as the
     * text "null", and any exception is logged and leaves the result empty. UUID gives a new
     * random value each call, so only the stored copies make the id stable.
     */
    public static String getDeviceId(Context context, DEVICE_TYPE type) {
        LogUtil.d("getDeviceId");
        StringBuilder builder = new StringBuilder();
        try {
            switch (type) {
                case MAC:
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    builder.append(wifi.getConnectionInfo().getMacAddress());
                    break;
                case IMEI:
                    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    builder.append(telephony.getDeviceId());
                    break;
                case SN:
                    builder.append(Build.SERIAL);
                    break;
                case ANDROIDID:
                    builder.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                    break;
                case UUID:
                    builder.append(java.util.UUID.randomUUID().toString());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return builder.toString();
    }

    public static void showSystemDialog(Context context, String message, OnClickListener listener) {
        // Posted to the main looper; the dialog cannot be closed by back or an outside touch, only
        // by its OK button, which runs listener.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message);
                builder.setPositiveButton("OK", listener);
                builder.setCancelable(false);
                AlertDialog mAlertDialog = builder.create(); // 得到对话框
                mAlertDialog.show();
            }
        });


    }

    public static String getDeviceLanguage() {
        // Lower-cased default locale string, e.g. en_US gives en_us.
        return Locale.getDefault().toString().toLowerCase();
    }

    public static String getDeviceTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        // The raw offset ignores daylight saving; integer division truncates toward zero, so +5:30
        // (19,800,000 ms) gives 5 and -3:30 gives -3.
        int offset = timeZone.getRawOffset();
        int hour = offset / (1000 * 60 * 60);
        StringBuilder stringBuilder = new StringBuilder();
        // Negative hours already carry their minus sign, so only non-negative ones need "+"; an
        // offset of zero gives GMT+0.
        if (hour >= 0) {
            stringBuilder.append("GMT+").append(hour);
        } else {
            stringBuilder.append("GMT").append(hour);
        }
        return stringBuilder.toString();
    }

    public static String getDeviceSystem() {
        // Keeps at most the first three characters of the release string, e.g. 4.4.2 becomes 4.4;
        // a null release is returned unchanged.
        String version = Build.VERSION.RELEASE;
        if (version != null && version.length() > 3) {
            version = version.substring(0, 3);
        }
        return version;
    }

    public static int getDate() {
        // Day of the month, 1 to 31, in the default time zone.
        return Calendar.getInstance().get(Calendar.DATE);
    }

    public static String getGooglePlayStoreUrl(Context context) {
        String packageName = context.getApplicationInfo().packageName;
        final PackageManager pm = context.getApplicationContext()
                .getPackageManager();

        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);

        // Returns the market: scheme URL when some installed activity can view it, such as the
        // Play Store app, and the https web page otherwise.
        ComponentName marketActivity = goToMarket.resolveActivity(pm);
        if (marketActivity != null) {
            return "market://details?id=" + packageName;
        }

        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static void showGooglePlayStoreWithoutDialog(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The scheme is chosen inside the posted task, so the check runs on the main
                // thread just before the store page is opened.
                String url = getGooglePlayStoreUrl(context);
                Intent intent = new Intent(
                        Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Asks before opening the store; button and message texts are looked up by name through
     * ResourcesUtil, and each press is counted in the RATE_TIMES preferences that getRateTimes
     * reads back.
     */
    public static void showGooglePlayStoreWithDialog(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(ResourcesUtil.getString("isdk_core_google_play_content"));
                builder.setPositiveButton(ResourcesUtil.getString("isdk_core_google_play_yes"), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store opens through another main-thread post, then the OK count is
                        // read, incremented and committed; e.g. a stored 2 becomes 3.
                        showGooglePlayStoreWithoutDialog(context);
                        SharedPreferences rateTimes = context.getSharedPreferences(SP_FILE_RATE_NAME, Context.MODE_PRIVATE);
                        int rateokcount = rateTimes.getInt(SystemUtils.SP_KEY_RATEOK, 0) + 1;
                        SharedPreferences.Editor editor = rateTimes.edit();
                        editor.putInt(SystemUtils.SP_KEY_RATEOK, rateokcount);
                        editor.commit();
                    }
                });
                builder.setNeutralButton(ResourcesUtil.getString("isdk_core_google_play_no"), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button only closes the dialog and increments RATECANCEL the
                        // same way.
                        SharedPreferences rateTimes = context.getSharedPreferences(SP_FILE_RATE_NAME, Context.MODE_PRIVATE);
                        int ratecancelcount = rateTimes.getInt(SystemUtils.SP_KEY_RATECANCLE, 0) + 1;
                        SharedPreferences.Editor editor = rateTimes.edit();
                        editor.putInt(SystemUtils.SP_KEY_RATECANCLE, ratecancelcount);
                        editor.commit();
                    }
                });
                builder.setCancelable(false);
                AlertDialog mAlertDialog = builder.create(); // 得到对话框
                mAlertDialog.show();
            }
        });
    }

    public enum DEVICE_TYPE {
        MAC,
        IMEI,
        SN,
        ANDROIDID,
        UUID
    }

    /**
     * rateKey values accepted by getRateTimes, and the preferences file and keys shared with the
     * rating dialog buttons.
     */
    private static int KEY_RATEOK = 1;
    private static int KEY_RATECANCLE = 0;
    private static String SP_FILE_RATE_NAME = "RATE_TIMES";
    private static String SP_KEY_RATEOK = "RATEOK";
    private static String SP_KEY_RATECANCLE = "RATECANCEL";

    /**
     * rateKey of 1 reads the OK count and rateKey of 0 the cancel count; any other rateKey returns 0.
     */
    public static int getRateTimes(Context context, int rateKey) {
        SharedPreferences spf = context.getSharedPreferences(SP_FILE_RATE_NAME, Context.MODE_PRIVATE);
        if (rateKey == KEY_RATEOK) {
            return spf.getInt(SP_KEY_RATEOK, 0);
        } else if (rateKey == KEY_RATECANCLE) {
            return spf.getInt(SP_KEY_RATECANCLE, 0);
        }
        return 0;
    }

    public static void openUrl(final Context context, final String url) {
        LogUtil.d("url: " + url);
        // Returns without opening anything for null, empty, a single space, or any URL beginning
        // with "https"; other URLs are opened with ACTION_VIEW on the main thread.
        if (null == url || "".equals(url) || " ".equals(url) || url.startsWith("https")) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        });
    }

    public static void openUrl(final Context context, final String url, boolean showDialog) {
        LogUtil.d("url: " + url);
        // With showDialog true only an empty url is refused, so https links open too; with false,
        // https links are refused as in the two-argument form, with emptiness judged by
        // StringUtils.isEmpty.
        if (showDialog) {
            if (StringUtils.isEmpty(url)) {
                return;
            }
        } else {
            if (StringUtils.isEmpty(url) || url.startsWith("https")) {
                return;
            }
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        });
    }

    public static String getUuid(Context context, String uuid, boolean saveAgain) {
        String file_path = null;
        // Picks the folder for guid.isdk: the external storage root when WRITE_EXTERNAL_STORAGE is
        // granted and storage is mounted, otherwise the app's private files directory, which is
        // removed on uninstall.
        if (InitUtil.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file_path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
            } else {
                file_path = context.getFilesDir().getAbsolutePath();
            }
        } else {
            file_path = context.getFilesDir()
                    .getAbsolutePath();
        }
        // The Sys_data folder is created on demand before the file name is added.
        file_path = file_path + "/Sys_data/";

        File dir = new File(file_path);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        file_path = file_path + "guid.isdk";
        // saveAgain true deletes and rewrites the file with uuid; false writes uuid only when the
        // file is missing. Both return the file's first line.
        return saveAgain ? reWriteISDKFile(file_path, uuid) : getGuidFromFile(file_path, uuid);
    }

    /**
     * Writes uuid only into a file that does not yet exist, then returns its first line; an
     * existing file keeps its content, an empty file gives null, and an I/O error before the read
     * gives "".
     */
    public static String getGuidFromFile(String filepath, String uuid) {
        String uuidFromFile = "";
        BufferedReader br = null;
        BufferedWriter bw = null;
        try {
            File f = new File(filepath);
            if (!f.exists()) {
                f.createNewFile();
                bw = new BufferedWriter(new FileWriter(f));
                bw.write(uuid);
                bw.close();
            }
            br = new BufferedReader(new FileReader(f));
            uuidFromFile = br.readLine(); //读取到字符串

            br.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing again here covers the paths where an exception skipped the inline close
            // calls.
            try {
                if (br != null) {
                    br.close();
                }
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return uuidFromFile;
    }

    /**
     * Deletes any existing file, writes uuid into a fresh one and reads it back, so callers can
     * compare the result with uuid to confirm the write; an I/O error before the read yields "".
     */
    public static String reWriteISDKFile(String filepath, String uuid) {
        String uuidFromFile = "";
        BufferedReader br = null;
        BufferedWriter bw = null;
        try {
            File f = new File(filepath);
            if (f.exists()) {
                f.delete();
            }
            if (!f.exists()) {
                f.createNewFile();
                bw = new BufferedWriter(new FileWriter(f));
                bw.write(uuid);
                bw.close();
            }
            br = new BufferedReader(new FileReader(f));
            uuidFromFile = br.readLine(); //读取到字符串

            br.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return uuidFromFile;
    }


    public static void getNewVersion(final Context context, final ISDKCallback callback) {
        // Sends a GET with app_version to the billing host's getNewVersion.json, tagged with the
        // channel id, and reports through callback; every error uses code 1010.
        RequestParams params = new RequestParams();
        LogUtil.d("versionName:" + AppInfoUtil.getVersionName(context));
        params.put("app_version", AppInfoUtil.getVersionName(context));
        HttpUtil.get(context, AppInfoUtil.getUrlBilling() + "/cyou/version/getNewVersion.json", AppInfoUtil.getChannelID(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                LogUtil.d("Get NewVersion form server post:onStart");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogUtil.d("Get NewVersion form server post:onSuccess");
                try {
                    if (responseBody != null) {
                        // onSuccess("") fires as soon as a body arrives, before parsing, so a
                        // malformed JSON reply is only logged and never reaches onError.
                        callback.onSuccess("");
                        String content = new String(responseBody);
                        LogUtil.d("onSuccess:content:" + content);
                        try {
                            JSONObject json = new JSONObject(content);
                            LogUtil.d("update_level is " + json.getInt("update_level"));
                            // Expects download_url, update_title, update_description and
                            // update_level; a missing field throws JSONException and no dialog is
                            // shown.
                            showDialog(context, json.getString("download_url"), json.getString("update_title"), json.getString("update_description"), json.getInt("update_level"));
                        } catch (JSONException e) {
                            LogUtil.d("get new version error");
                        }
                    } else {
                        callback.onError(new ISDKException(1010, "getNewVersionError"));
                        LogUtil.d("get new version error");
                    }
                } catch (Exception e) {
                    callback.onError(new ISDKException(1010, "getNewVersionError"));
                    LogUtil.d("get new version error");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Transport or HTTP failure: onError is called with getNewVersionFailure whether
                // or not a body came back; the body is not read.
                LogUtil.d("Get NewVersion form server post:onFailure");
                callback.onError(new ISDKException(1010, "getNewVersionFailure"));
                if (responseBody != null) {
                    LogUtil.d("get new version error");
                } else {
                    LogUtil.d("ResponseBody is null.");
                    LogUtil.d("get new version error");
                }

            }

        });
    }

    public static void showDialog(Context context, final String url, final String title, final String msg, final int level) {
        // Level 0 shows nothing; any level below 2 adds a Cancel button that just closes the
        // dialog; level 2 and above offers only OK. OK opens url through openUrl with showDialog
        // true, so https links are allowed, and back or outside touches never close the dialog.
        if (level == 0) {
            return;
        }
        // 在主线程中显示对话框
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(msg);
                builder.setPositiveButton("OK", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemUtils.openUrl(context, url, true);
                    }
                });
                if (level < 2) {
                    builder.setNeutralButton("Cancel", new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
                builder.setTitle(title);
                builder.setCancelable(false);
                AlertDialog mAlertDialog = builder.create(); // 得到对话框
                mAlertDialog.show();
            }
        });
    }
}
