package com.ixraro.isdk.permission.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixraro.isdk.core.callback.PermissionCallback;

public class ISDKPermissionManager {
    private static ISDKPermissionManager instance = new ISDKPermissionManager();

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

    public void init(Context context, String alertTitle, String alertImage, String alertMessage, String rationale, Boolean imageFlag, Boolean isCP) {
    }

    public void requestSDCardPermission(Context context, Bundle map, Boolean isRequest, Boolean requestCP) {
    }

    public void requestSDCardPermission(Context context, Bundle map, PermissionCallback callback) {
    }

    public void requestPermission(Context context, String permission, int requestCode, PermissionCallback callback) {
    }

    public boolean checkPermission(Context context, String permission) {
        return false;
    }

    public boolean checkPermissionRationale(Context context, String permission) {
        return false;
    }

    public void startAppSettings(Activity activity) {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
