/*
 * Stand-in for the Google Play Store's in-app billing service (not the real service). Binding
 * answers on the main looper, as a service connection does; a device without the service (tests
 * may switch `available` off) cannot bind at all.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** whether this device has the Play Store's billing service */
    public static boolean available = true;

    public interface OnConnected {
        void onConnected(InAppBillingService service);
    }

    /**
     * @return false when the device has no billing service; otherwise the connection arrives on the
     * main looper
     */
    public static boolean bind(Context context, final OnConnected listener) {
        if (!available) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected(new InAppBillingService());
            }
        });
        return true;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }
}
