package com.ixraro.isdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.adventurers.google.Host;
import com.adventurers.google.MainActivity;
import com.android.vending.billing.InAppBillingService;
import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.core.utils.SPUtils;
import com.ixraro.isdk.game.ISDKPlatform;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;

/** Goods, purchase and patch through Google Play billing, as the game code calls ISDKPlatform. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final ISDKPlatform sdk = ISDKPlatform.getInstance();
    private final List<Object> answers = new ArrayList<Object>();
    private GameServer server;
    private MainActivity activity;
    private String price = "0.99";

    @Before
    public void setUp() throws Exception {
        InAppBillingService.available = true;
        InAppBillingService.paid = false;
        InAppBillingService.owned.clear();
        server = Host.server();
        activity = Host.launch();
        SPUtils.setUidSP(activity, "u100");
        // init binds the billing service; activity results reach the SDK only after init
        Bundle bundle = new Bundle();
        bundle.putString(ISDKPlatform.PROTOCOL_MBI_LOG_NAME, "pay");
        sdk.init(activity, bundle, callback());
        answer();
    }

    @After
    public void tearDown() throws Exception {
        InAppBillingService.paid = false;
        Host.awaitUploads();
        server.stop();
    }

    @Test
    public void itemsAnswerTheServersGoodsAsJson() throws Exception {
        sdk.items(activity, google(), callback());
        assertEquals(server.goods.toString(), answer());
    }

    @Test
    public void productDetailsComeFromTheStoreForTheServersGoodsOrTheGivenIds() throws Exception {
        sdk.getItemsFormPlatform(activity, "google", callback());
        JSONArray all = new JSONArray((String) answer());
        assertEquals(2, all.length());
        assertEquals("gems_330", all.getJSONObject(1).getString("productId"));
        assertEquals("4.99", all.getJSONObject(1).getString("price"));

        sdk.getItemsWithRegistID(activity, new ArrayList<String>(Arrays.asList("gems_60", "not_in_store")), "google", callback());
        JSONArray some = new JSONArray((String) answer());
        assertEquals(1, some.length());
        assertEquals("60 Gems", some.getJSONObject(0).getString("title"));

        sdk.getItemsFormPlatform(activity, "amazone", callback());
        assertEquals(99999, error().getErrCode());
    }

    @Test
    public void anUnpaidPurchaseGives90002AndLeavesTheOrderUndelivered() throws Exception {
        buy(true);
        assertEquals(90002, error().getErrCode());
        assertEquals("created", server.orders.get("O100001").getString("state"));
        assertTrue(InAppBillingService.owned.isEmpty());
        assertRechargeLog("\u00012\u00010.0\u0001u100\u0001");
    }

    @Test
    public void aPaidPurchaseIsVerifiedByTheServerAndConsumed() throws Exception {
        InAppBillingService.paid = true;
        buy(true);
        assertEquals("O100001", new JSONObject((String) answer()).getString("order_id"));
        assertEquals("delivered", server.orders.get("O100001").getString("state"));
        assertTrue(InAppBillingService.owned.isEmpty());
        assertRechargeLog("\u00011\u00010.99\u0001u100\u0001");
    }

    @Test
    public void aPaidPurchaseWithoutAPriceStillReachesTheGame() throws Exception {
        InAppBillingService.paid = true;
        price = null;
        buy(true);
        assertEquals("O100001", new JSONObject((String) answer()).getString("order_id"));
        assertRechargeLog("\u00011\u00010.0\u0001u100\u0001");
    }

    @Test
    public void patchDeliversAnOwnedPurchaseOnce() throws Exception {
        InAppBillingService.paid = true;
        buy(false); // paid, but the buy screen's answer never reached the game
        assertEquals(1, InAppBillingService.owned.size());

        sdk.patchGoogle(activity, callback());
        JSONArray delivered = new JSONArray((String) answer());
        assertEquals("O100001", delivered.getJSONObject(0).getString("order_id"));
        assertEquals("delivered", server.orders.get("O100001").getString("state"));
        assertTrue(InAppBillingService.owned.isEmpty());

        sdk.patchGoogle(activity, callback());
        assertEquals("[]", answer());
    }

    @Test
    public void aPurchaseStopsBeforeTheBuyScreenWhenRefusedMisSignedOrOffline() throws Exception {
        sdk.purchase(activity, goods("gems_999"), callback());
        assertEquals(99999, error().getErrCode()); // canBuy refuses goods not on sale
        assertTrue(server.orders.isEmpty());

        server.signChannel = "4002";
        sdk.purchase(activity, goods("gems_60"), callback());
        assertEquals(99999, error().getErrCode()); // orderSign does not match
        assertEquals(1, server.orders.size());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.purchase(activity, goods("gems_60"), callback());
        assertEquals(90001, error().getErrCode());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** the game buys 60 gems; the Play Store's buy screen answers, delivered to the game or not */
    private void buy(boolean deliver) throws Exception {
        sdk.purchase(activity, goods("gems_60"), callback());
        Host.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = InAppBillingService.answer(screen.intent);
        if (deliver) {
            shadowOf(activity).receiveResult(screen.intent, InAppBillingService.paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
    }

    /** the recharge log line (after its header) that reaches the BI server holds these columns */
    private void assertRechargeLog(String columns) throws InterruptedException {
        Host.await(() -> server.mbiLines.containsKey("recharge_but.log") && server.mbiLines.get("recharge_but.log").size() > 1, 5000);
        assertTrue(server.mbiLines.get("recharge_but.log").get(1).contains(columns));
    }

    private static Bundle google() {
        Bundle bundle = new Bundle();
        bundle.putString(ISDKPlatform.PROTOCOL_CHANNEL, ISDKPlatform.PROTOCOL_CHANNEL_GOOGLE);
        return bundle;
    }

    private Bundle goods(String registId) {
        Bundle bundle = google();
        bundle.putString(ISDKPlatform.PROTOCOL_ROLE_ID, "r1");
        bundle.putString(ISDKPlatform.PROTOCOL_GOODS_ID, "1001");
        bundle.putString(ISDKPlatform.PROTOCOL_GOODS_REGIST_ID, registId);
        bundle.putString(ISDKPlatform.PROTOCOL_GOODS_PRICE, price);
        bundle.putString(ISDKPlatform.PROTOCOL_GOODS_NUM, "1");
        return bundle;
    }

    private ISDKCallback<String> callback() {
        return new ISDKCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onError(ISDKException exception) {
                answers.add(exception);
            }
        };
    }

    private Object answer() throws InterruptedException {
        Host.await(() -> !answers.isEmpty(), 5000);
        return answers.remove(0);
    }

    private ISDKException error() throws InterruptedException {
        return (ISDKException) answer();
    }
}
