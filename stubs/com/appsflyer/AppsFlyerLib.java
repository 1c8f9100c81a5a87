/*
 * Stand-in for the AppsFlyer attribution SDK (not the real SDK): it keeps the customer id and prints
 * the events it is given; nothing is sent anywhere.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerIdAndTrack(String customerId, Context context) {
        setCustomerUserId(customerId);
        trackEvent(context, "af_customer_id", null);
    }

    public void setCustomerUserId(String customerId) {
        customerUserId = customerId;
        System.out.println("AppsFlyer customer id " + customerId);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        System.out.println("AppsFlyer event " + eventName);
    }

    public String getCustomerUserId() {
        return customerUserId;
    }
}
