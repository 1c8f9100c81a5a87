/*
 * Runs one permission request at a time on an Activity, keeping its activity, texts, permission,
 * code and callback in the singleton so later results can be matched to it. A granted permission
 * calls success at once; otherwise the system request is made, and its result must be forwarded to
 * onRequestPermissionsResult, and a return from settings to onActivityResult. A refusal shows a
 * non-cancelable dialog whose texts come from the request's Bundle, falling back to the values
 * saved by init.
 */
package com.ixraro.isdk.permission.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.ixraro.isdk.core.callback.PermissionCallback;
import com.ixraro.isdk.core.utils.LogUtil;

/**
 * Permission requests: success when granted, else the system request; a refusal shows a dialog
 * that asks again (when the rationale should be shown) or opens the app's settings, or leaves.
 */
public class ISDKPermissionManager {
    /* SD卡权限申请码 */
    private static final int REQUEST_CODE_SDCARD = 0x5D;
    /* 应用设置界面返回码 */
    private static final int REQUEST_CODE_SETTINGS = 0x5E;

    /**
     * Shared instance; each new request overwrites the previous request's fields, so only the
     * latest one receives results.
     */
    private static ISDKPermissionManager instance = new ISDKPermissionManager();

    /* init 保存的对话框内容 */
    private String alertTitle;
    private String alertImage;
    private String alertMessage;
    private String rationale;
    private boolean imageFlag;

    /* 当前的申请 */
    private Activity activity;
    private Bundle texts;
    private String permission;
    private int requestCode;
    private PermissionCallback callback;

    private ISDKPermissionManager() {
    }

    public static ISDKPermissionManager getInstance() {
        if (instance == null) {
            synchronized (ISDKPermissionManager.class) {
                if (instance == null) {
                    instance = new ISDKPermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存之后对话框显示的标题、图片、内容与申请说明
     */
    public void init(Context context, String alertTitle, String alertImage, String alertMessage, String rationale, Boolean imageFlag, Boolean isCP) {
        this.alertTitle = alertTitle;
        this.alertImage = alertImage;
        this.alertMessage = alertMessage;
        this.rationale = rationale;
        // A null imageFlag counts as false; when true the dialog icon is looked up by alertImage
        // as a drawable name.
        this.imageFlag = Boolean.TRUE.equals(imageFlag);
    }

    /**
     * SD卡权限申请(无回调); isRequest 为 false 或由CP自己申请时不申请
     */
    public void requestSDCardPermission(Context context, Bundle texts, Boolean isRequest, Boolean requestCP) {
        // Requests only when isRequest is TRUE and requestCP is not; a null isRequest counts as
        // no.
        if (!Boolean.TRUE.equals(isRequest) || Boolean.TRUE.equals(requestCP)) {
            return;
        }
        // With a null callback the dialog flow still runs but no outcome is reported.
        request(context, texts, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_SDCARD, null);
    }

    /**
     * SD卡权限申请, 对话框文字取自 texts: title, msg, leftButton, rightButton, rightToAuthMsg, rightToAuthButton
     */
    public void requestSDCardPermission(Context context, Bundle texts, PermissionCallback callback) {
        request(context, texts, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_SDCARD, callback);
    }

    /**
     * 申请任一权限, 对话框文字取自 init
     */
    public void requestPermission(Context context, String permission, int requestCode, PermissionCallback callback) {
        request(context, null, permission, requestCode, callback);
    }

    private void request(Context context, Bundle texts, String permission, int requestCode, PermissionCallback callback) {
        this.activity = (Activity) context;
        // A missing Bundle becomes an empty one so each text lookup falls back to the init values.
        this.texts = texts == null ? new Bundle() : texts;
        this.permission = permission;
        this.requestCode = requestCode;
        this.callback = callback;
        // An already granted permission skips both the system prompt and the dialog.
        if (checkPermission(context, permission)) {
            granted();
            return;
        }
        LogUtil.d("request permission " + permission);
        // The answer arrives later in onRequestPermissionsResult with this request code.
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    public boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return 是否应向用户说明申请原因(拒绝过但未选择不再询问)
     */
    public boolean checkPermissionRationale(Context context, String permission) {
        return ((Activity) context).shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 打开应用设置界面, 返回时在 onActivityResult 中再次检查
     */
    public void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Only the settings return for the current request is handled; the permission is checked
        // again since the user may have changed it there.
        if (requestCode != REQUEST_CODE_SETTINGS || activity == null) {
            return;
        }
        if (checkPermission(activity, permission)) {
            granted();
        } else {
            refused();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code, or arriving before any request, are ignored.
        if (requestCode != this.requestCode || activity == null) {
            return;
        }
        // Only the first result is read since one permission is requested; an empty grantResults
        // array, as when the prompt is cancelled, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            granted();
        } else {
            refused();
        }
    }

    private void granted() {
        LogUtil.d("permission granted " + permission);
        if (callback != null) {
            callback.success();
        }
    }

    /**
     * 被拒绝: 应说明原因时可再次申请, 否则只能去设置界面开启; 两者都可离开
     */
    private void refused() {
        // Read after the refusal: true means the user refused without choosing never to ask again,
        // so the dialog offers a new request instead of settings.
        final boolean askAgain = checkPermissionRationale(activity, permission);
        LogUtil.d("permission refused " + permission + ", ask again: " + askAgain);
        String ok = activity.getString(android.R.string.ok);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Each text prefers the request's Bundle key and falls back to the init value or a system
        // string; with no "title" key, alertTitle is shown.
        builder.setTitle(texts.getString("title", alertTitle));
        builder.setMessage(askAgain ? texts.getString("rightToAuthMsg", rationale) : texts.getString("msg", alertMessage));
        if (imageFlag) {
            builder.setIcon(activity.getResources().getIdentifier(alertImage, "drawable", activity.getPackageName()));
        }
        // The negative button ends the flow with error.
        builder.setNegativeButton(texts.getString("leftButton", activity.getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.error();
                }
            }
        });
        builder.setPositiveButton(askAgain ? texts.getString("rightToAuthButton", ok) : texts.getString("rightButton", ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Asking again loops back through onRequestPermissionsResult, and settings through
                // onActivityResult, so a refusal can bring this dialog back.
                if (askAgain) {
                    activity.requestPermissions(new String[]{permission}, requestCode);
                } else {
                    startAppSettings(activity);
                }
            }
        });
        // Not cancelable, so back or an outside tap cannot close it; the flow continues only
        // through one of its two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }
}
