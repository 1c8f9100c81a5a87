package com.ixraro.isdk.gcm.manager;

import android.content.Context;

import com.ixraro.isdk.core.callback.ISDKStringCallback;

public class GcmManager {
    private static GcmManager instance = new GcmManager();

    private GcmManager() {
    }

    public static GcmManager getInstance() {
        if (instance == null) {
            synchronized (GcmManager.class) {
                if (instance == null) {
                    instance = new GcmManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, ISDKStringCallback<String> callback) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestory(Context context) {
    }
}
