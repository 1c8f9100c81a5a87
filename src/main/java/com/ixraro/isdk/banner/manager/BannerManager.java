package com.ixraro.isdk.banner.manager;

import android.content.Context;

import com.ixraro.isdk.core.callback.ISDKMsgCallback;

public class BannerManager {
    private static BannerManager instance = new BannerManager();

    private BannerManager() {
    }

    public static BannerManager getInstance() {
        if (instance == null) {
            synchronized (BannerManager.class) {
                if (instance == null) {
                    instance = new BannerManager();
                }
            }
        }
        return instance;
    }

    public void show(Context context, ISDKMsgCallback callback) {
    }
}
