package com.ixraro.isdk.pay.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.pay.entiy.PayEntity;

import java.util.ArrayList;

public class PayManager {
    private static PayManager instance = new PayManager();

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    public void initGooglePlay(Context context, Bundle bundle, ISDKCallback<String> callback) {
    }

    public void getGoodsListData(Context context, String channelId, ISDKCallback<String> callback) {
    }

    public void getItemsFormPlatform(Context context, String channelId, ISDKCallback<String> callback) {
    }

    public void getItemsWithRegistID(Context context, ArrayList<String> ids, String channelId, ISDKCallback<String> callback) {
    }

    public void payWithGooglePlay(Context context, PayEntity payEntity, ISDKCallback<String> callback) {
    }

    public void patchWithGooglePlay(Context context, Bundle bundle, ISDKCallback<String> callback) {
    }

    public void handleGooglePlayActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }
}
