/*
 * Exposes the payment calls with ISDKCallback results, each forwarding to the GooglePayHelper
 * singleton and converting its answers: success passes the result string, failure becomes an
 * ISDKException with the status code and message. Product detail lookups chain the server goods
 * list into a Google Play details query, and purchases and patches take the channel id from
 * AppInfoUtil.
 */
package com.ixraro.isdk.pay.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.ixraro.isdk.account.constant.AccountConstants;
import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.core.listener.RequestListener;
import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.pay.entiy.GoodsEntity;
import com.ixraro.isdk.pay.entiy.PayEntity;
import com.ixraro.isdk.pay.helper.GooglePayHelper;

import java.util.ArrayList;
import java.util.List;

public class PayManager
{
    private static PayManager instance = new PayManager();

    private PayManager()
    {
    }

    public static PayManager getInstance()
    {
        if (instance == null)
        {
            synchronized (PayManager.class)
            {
                if (instance == null)
                {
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
    public void initGooglePlay(Context context, Bundle bundle, final ISDKCallback<String> callback)
    {
        // Readiness arrives through the callback once the billing service connects, possibly after
        // this method returns.
        GooglePayHelper.getInstance().init(context, listener(callback));
    }

    /**
     * 服务器商品列表(JSON)
     */
    public void getGoodsListData(Context context, String channelId, final ISDKCallback<String> callback)
    {
        GooglePayHelper.getInstance().getGoodsListData(context, channelId, new RequestListener<List<GoodsEntity>>()
        {
            @Override
            public void onSuccess(int statusCode, List<GoodsEntity> result)
            {
                // The goods list is serialized back with Gson, so JSON keys follow GoodsEntity's
                // field names such as goods_register_id.
                callback.onSuccess(new Gson().toJson(result));
            }

            @Override
            public void onFailed(int statusCode, String message)
            {
                callback.onError(new ISDKException(statusCode, message));
            }
        });
    }

    /**
     * 服务器商品在 Google Play 中的详情
     */
    public void getItemsFormPlatform(final Context context, final String channelId, final ISDKCallback<String> callback)
    {
        GooglePayHelper.getInstance().getGoodsListData(context, channelId, new RequestListener<List<GoodsEntity>>()
        {
            @Override
            public void onSuccess(int statusCode, List<GoodsEntity> result)
            {
                // Register ids are collected in server order and become the Google Play product
                // ids for the details query.
                ArrayList<String> ids = new ArrayList<String>();
                for (GoodsEntity goods : result)
                {
                    ids.add(goods.getGoods_register_id());
                }
                // The details query starts only after the goods list arrives, and needs
                // initGooglePlay to have connected billing first.
                getItemsWithRegistID(context, ids, channelId, callback);
            }

            @Override
            public void onFailed(int statusCode, String message)
            {
                callback.onError(new ISDKException(statusCode, message));
            }
        });
    }

    /**
     * 指定商品注册ID在 Google Play 中的详情
     */
    public void getItemsWithRegistID(Context context, ArrayList<String> ids, String channelId, ISDKCallback<String> callback)
    {
        GooglePayHelper.getInstance().getSkuDetails(ids, listener(callback));
    }

    /**
     * Google Play 购买
     */
    public void payWithGooglePlay(Context context, PayEntity payEntity, ISDKCallback<String> callback)
    {
        // Context must be an Activity, since the helper launches the purchase screen from it.
        GooglePayHelper.getInstance().payWithGooglePlay(context, AppInfoUtil.getChannelID(), payEntity, listener(callback));
    }

    /**
     * Google Play 补款
     */
    public void patchWithGooglePlay(Context context, Bundle bundle, ISDKCallback<String> callback)
    {
        // The user id for verification comes from the bundle under AccountConstants.ACCOUNT_UID; a
        // null bundle throws before any call.
        GooglePayHelper.getInstance().patch(context, AppInfoUtil.getChannelID(), bundle.getString(AccountConstants.ACCOUNT_UID), listener(callback));
    }

    /**
     * Must be called from the host Activity's onActivityResult, or a purchase never reaches
     * verification and its callback is never answered.
     */
    public void handleGooglePlayActivityResult(Context context, int requestCode, int resultCode, Intent data)
    {
        GooglePayHelper.getInstance().handleActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * Adapts a callback: on success the status code is dropped, on failure it is kept inside the
     * ISDKException.
     */
    private RequestListener<String> listener(final ISDKCallback<String> callback)
    {
        return new RequestListener<String>()
        {
            @Override
            public void onSuccess(int statusCode, String result)
            {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int statusCode, String message)
            {
                callback.onError(new ISDKException(statusCode, message));
            }
        };
    }
}
