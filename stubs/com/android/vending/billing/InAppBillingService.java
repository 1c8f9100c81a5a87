/*
 * Stand-in for the Google Play Store's in-app billing service (not the real service). Binding
 * answers on the main looper, as a service connection does; a device without the service (tests
 * may switch `available` off) cannot bind at all. The store knows the products registered with
 * addProduct (as a developer registers them in the Play Console). Its buy screen (`answer`) ends
 * UNPAID unless test code sets `paid`; a paid purchase stays owned until it is consumed.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** whether this device has the Play Store's billing service */
    public static boolean available = true;
    /** whether the user pays on the buy screen: never, unless test code sets it */
    public static boolean paid = false;

    /** the products the store knows: id -> details JSON */
    private static final Map<String, JSONObject> products = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** purchases owned and not yet consumed: purchase token -> purchase data JSON */
    public static final Map<String, JSONObject> owned = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());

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

    /** registers a product with the store */
    public static void addProduct(String productId, String title, String price) {
        try {
            products.put(productId, new JSONObject().put("productId", productId).put("type", "inapp").put("title", title).put("price", price));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    /** the details JSON of those of the ids the store knows */
    public List<String> getSkuDetails(List<String> ids) {
        List<String> details = new ArrayList<String>();
        for (String id : ids) {
            if (products.containsKey(id)) {
                details.add(products.get(id).toString());
            }
        }
        return details;
    }

    /** RESPONSE_CODE and, when 0, BUY_INTENT: the buy screen for the product */
    public Bundle getBuyIntent(String packageName, String sku, String developerPayload) {
        Bundle bundle = new Bundle();
        int code = !products.containsKey(sku) ? BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
                : isOwned(sku) ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : BILLING_RESPONSE_RESULT_OK;
        bundle.putInt(RESPONSE_CODE, code);
        if (code == BILLING_RESPONSE_RESULT_OK) {
            bundle.putParcelable(BUY_INTENT, new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload));
        }
        return bundle;
    }

    /**
     * The buy screen's answer to its intent: RESPONSE_CODE 1 (user canceled) when not paid;
     * otherwise 0 and INAPP_PURCHASE_DATA, the purchase then being owned.
     */
    public static Intent answer(Intent buyIntent) {
        Intent data = new Intent();
        if (!paid) {
            return data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
        }
        try {
            String token = UUID.randomUUID().toString();
            JSONObject purchase = new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
                    .put("packageName", buyIntent.getStringExtra("packageName")).put("productId", buyIntent.getStringExtra("sku"))
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", buyIntent.getStringExtra("developerPayload")).put("purchaseToken", token);
            owned.put(token, purchase);
            return data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK).putExtra(INAPP_PURCHASE_DATA, purchase.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the purchase data of the owned, unconsumed purchases */
    public List<String> getPurchases() {
        List<String> purchases = new ArrayList<String>();
        synchronized (owned) {
            for (JSONObject purchase : owned.values()) {
                purchases.add(purchase.toString());
            }
        }
        return purchases;
    }

    public int consumePurchase(String purchaseToken) {
        return owned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    private static boolean isOwned(String sku) {
        synchronized (owned) {
            for (JSONObject purchase : owned.values()) {
                if (sku.equals(purchase.optString("productId"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
