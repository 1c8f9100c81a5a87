package com.ixraro.isdk.pay.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.core.listener.RequestListener;
import com.ixraro.isdk.pay.entiy.PayEntity;
import com.ixraro.isdk.pay.helper.GooglePayHelper;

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

    /**
     * 初始化 Google Play 支付
     *
     * @param context  context
     * @param bundle   bundle
     * @param callback callback
     */
    public void initGooglePlay(Context context, Bundle bundle, final ISDKCallback<String> callback) {
        GooglePayHelper.getInstance().init(context, new RequestListener<String>() {
            @Override
            public void onSuccess(int statusCode, String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int statusCode, String message) {
                callback.onError(new ISDKException(statusCode, message));
            }
        });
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
