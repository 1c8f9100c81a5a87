package com.ixraro.isdk.pay.helper;

import android.content.Context;

import com.android.vending.billing.InAppBillingService;
import com.ixraro.isdk.core.listener.RequestListener;

/**
 * Google Play 支付
 */
public class GooglePayHelper extends BaseHelper
{
    private static GooglePayHelper instance = new GooglePayHelper();

    private InAppBillingService mService;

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
}
