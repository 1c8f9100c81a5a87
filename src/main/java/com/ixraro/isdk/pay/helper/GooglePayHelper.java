/*
 * Drives Google Play in-app purchases through a bound billing service: init connects and stores
 * the service, and payWithGooglePlay runs canBuy, server order creation and the Play purchase
 * screen. The screen's result must be passed to handleActivityResult, which reads the pending
 * purchase from fields saved before the screen opened and hands it to deliver. deliver posts the
 * purchase to the server's VERIFY_ORDER endpoint and consumes it only after the server accepts it;
 * patch runs that same step over each owned purchase in turn. Calls made before the service
 * connects fail with BILLING_UNAVAILABLE.
 */
package com.ixraro.isdk.pay.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.vending.billing.InAppBillingService;
import com.ixraro.isdk.core.listener.RequestListener;
import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.core.utils.HttpUtil;
import com.ixraro.isdk.core.utils.LogUtil;
import com.ixraro.isdk.core.utils.NetWorkUtil;
import com.ixraro.isdk.core.utils.ResourcesUtil;
import com.ixraro.isdk.pay.constant.URLConstants;
import com.ixraro.isdk.pay.entiy.PayEntity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Google Play 支付
 */
public class GooglePayHelper extends BaseHelper
{
    /** Play Store 购买界面的 requestCode */
    public static final int REQUEST_CODE_BUY = 10001;

    /**
     * Shared instance; its fields hold the bound service and one purchase in flight, so a second
     * purchase started before the first result overwrites the first one's saved state.
     */
    private static GooglePayHelper instance = new GooglePayHelper();

    /**
     * Set in init's onConnected callback, even when billing support is refused; until then
     * isConnected fails every call.
     */
    private InAppBillingService mService;

    /** 进行中的购买 */
    private RequestListener<String> mPayListener;

    /**
     * mPayContext, mPayChannelId and mPayUid are saved together with mPayListener just before the
     * purchase screen opens and are read back by handleActivityResult.
     */
    private Context mPayContext;

    private String mPayChannelId;

    private String mPayUid;

    private GooglePayHelper()
    {
    }

    public static GooglePayHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (GooglePayHelper.class)
            {
                if (instance == null)
                {
                    instance = new GooglePayHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 连接 Google Play 支付服务: 设备没有该服务时立即失败, 否则在连接后回调
     */
    public void init(final Context context, final RequestListener<String> listener)
    {
        boolean bound = InAppBillingService.bind(context, new InAppBillingService.OnConnected()
        {
            @Override
            public void onConnected(InAppBillingService service)
            {
                mService = service;
                // The service is stored before this support check, so later calls still reach it
                // even when the check fails.
                int code = service.isBillingSupported(3, context.getPackageName(), "inapp");
                if (code == InAppBillingService.BILLING_RESPONSE_RESULT_OK)
                {
                    listener.onSuccess(code, "Google Play billing is ready.");
                }
                else
                {
                    listener.onFailed(code, "Google Play billing is not supported.");
                }
            }
        });
        if (!bound)
        {
            listener.onFailed(InAppBillingService.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
    }

    /**
     * 商品详情(Play Store 中的商品)
     */
    public void getSkuDetails(List<String> ids, RequestListener<String> listener)
    {
        if (isConnected(listener))
        {
            // Detail strings are joined with commas inside brackets: details a and b give "[a,b]",
            // an empty list gives "[]".
            listener.onSuccess(InAppBillingService.BILLING_RESPONSE_RESULT_OK, "[" + TextUtils.join(",", mService.getSkuDetails(ids)) + "]");
        }
    }

    /**
     * 购买: canBuy, 服务器下单, Play Store 购买界面, 服务器验证, 消耗
     */
    public void payWithGooglePlay(final Context context, final String channelId, final PayEntity payEntity, final RequestListener<String> listener)
    {
        if (isConnected(listener) == false)
        {
            return;
        }
        canBuy(context, channelId, payEntity, new RequestListener<Integer>()
        {
            @Override
            public void onSuccess(int statusCode, Integer result)
            {
                // The server order is created only after canBuy succeeds, and each failure along
                // the chain goes straight to the caller's listener.
                getPayOrder(context, channelId, payEntity, new RequestListener<String>()
                {
                    @Override
                    public void onSuccess(int statusCode, String orderId)
                    {
                        // orderId travels with the buy intent; deliver later sends the purchase's
                        // developerPayload as order_id, tying the Play purchase to this server
                        // order.
                        Bundle buy = mService.getBuyIntent(context.getPackageName(), payEntity.getGoodsRegistId(), orderId);
                        int code = buy.getInt(InAppBillingService.RESPONSE_CODE);
                        if (code != InAppBillingService.BILLING_RESPONSE_RESULT_OK)
                        {
                            listener.onFailed(code, "Google Play refused the purchase: " + code);
                            return;
                        }
                        // Pending state is saved only once Play accepts the buy intent, so a
                        // refused intent does not overwrite it; context must be an Activity for
                        // the cast below.
                        mPayListener = listener;
                        mPayContext = context;
                        mPayChannelId = channelId;
                        mPayUid = payEntity.getUId();
                        ((Activity) context).startActivityForResult((Intent) buy.getParcelable(InAppBillingService.BUY_INTENT), REQUEST_CODE_BUY);
                    }

                    @Override
                    public void onFailed(int statusCode, String message)
                    {
                        listener.onFailed(statusCode, message);
                    }
                });
            }

            @Override
            public void onFailed(int statusCode, String message)
            {
                listener.onFailed(statusCode, message);
            }
        });
    }

    /**
     * Play Store 购买界面的结果: 未支付返回 90002
     */
    public void handleActivityResult(Context context, int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_CODE_BUY || mPayListener == null)
        {
            return;
        }
        RequestListener<String> listener = mPayListener;
        // The pending listener is cleared before any outcome, so a repeated result for the same
        // purchase is ignored rather than delivered twice.
        mPayListener = null;
        // A result without RESPONSE_CODE defaults to user-canceled, so a cancelled screen, a
        // missing intent and any non-OK code all count as not paid.
        if (resultCode != Activity.RESULT_OK || data == null
                || data.getIntExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED) != InAppBillingService.BILLING_RESPONSE_RESULT_OK)
        {
            listener.onFailed(90002, "The purchase was not paid.");
            return;
        }
        // Uses the context, channel and uid saved by payWithGooglePlay, not the context passed to
        // this method.
        deliver(mPayContext, mPayChannelId, mPayUid, data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA), listener);
    }

    /**
     * 补款: 已拥有未消耗的购买逐个验证并消耗, 返回服务器的验证结果数组
     */
    public void patch(Context context, String channelId, String uid, RequestListener<String> listener)
    {
        if (isConnected(listener))
        {
            deliverAll(context, channelId, uid, mService.getPurchases(), new ArrayList<String>(), listener);
        }
    }

    /**
     * Delivers purchases one at a time, starting the next only from the previous success, and
     * removes each from the list it is given; the first failure stops the run. With three
     * purchases where the second fails, the first is verified and consumed, the third is never
     * tried, and only the error is reported.
     */
    private void deliverAll(final Context context, final String channelId, final String uid, final List<String> purchases, final List<String> delivered,
            final RequestListener<String> listener)
    {
        if (purchases.isEmpty())
        {
            // Reached once the list is empty: the collected server responses are joined into an
            // array, "[]" when nothing was owned.
            listener.onSuccess(InAppBillingService.BILLING_RESPONSE_RESULT_OK, "[" + TextUtils.join(",", delivered) + "]");
            return;
        }
        deliver(context, channelId, uid, purchases.remove(0), new RequestListener<String>()
        {
            @Override
            public void onSuccess(int statusCode, String result)
            {
                delivered.add(result);
                deliverAll(context, channelId, uid, purchases, delivered, listener);
            }

            @Override
            public void onFailed(int statusCode, String message)
            {
                listener.onFailed(statusCode, message);
            }
        });
    }

    /**
     * 服务器验证(VERIFY_ORDER)后消耗
     */
    private void deliver(final Context context, String channelId, String uid, String purchaseData, final RequestListener<String> listener)
    {
        // No network gives 90001 with the core network-error text before any parsing.
        if (NetWorkUtil.isNetworkConnected(context) == false)
        {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try
        {
            // A null or malformed purchaseData, or one without developerPayload, throws here and
            // ends in the catch below with 99999.
            final JSONObject purchase = new JSONObject(purchaseData);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("order_id", purchase.getString("developerPayload")); // 订单ID
            jsonObject.put("user_id", uid); // 用户ID
            jsonObject.put("purchase_data", purchaseData); // Google Play 购买数据

            HttpUtil.post(context, AppInfoUtil.getUrlBilling() + URLConstants.VERIFY_ORDER, channelId, jsonObject, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    LogUtil.d("GooglePayHelper verify post:onSuccess");
                    // Consumption happens only after the server accepts verification, and its
                    // return code is only logged; a purchase whose verification fails stays owned,
                    // so a later patch finds it again.
                    int code = mService.consumePurchase(purchase.optString("purchaseToken"));
                    LogUtil.d("consumePurchase: " + code);
                    listener.onSuccess(statusCode, new String(responseBody));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e)
                {
                    LogUtil.d("GooglePayHelper verify post:onFailure");
                    // With a response body the failure goes through the inherited onFailed;
                    // without one it is 99999 with the core unknown-error text.
                    if (responseBody != null)
                    {
                        onFailed(context, statusCode, new String(responseBody), listener);
                    }
                    else
                    {
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            });
        }
        catch (Exception e)
        {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }

    /**
     * Reports BILLING_UNAVAILABLE to the listener itself, so callers only need to stop on false.
     */
    private boolean isConnected(RequestListener<String> listener)
    {
        if (mService == null)
        {
            listener.onFailed(InAppBillingService.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        return mService != null;
    }
}
