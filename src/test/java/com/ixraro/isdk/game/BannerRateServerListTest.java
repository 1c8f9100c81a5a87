package com.ixraro.isdk.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.adventurers.google.Host;
import com.adventurers.google.MainActivity;
import com.ixraro.isdk.banner.manager.BannerManager;
import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.core.utils.InitUtil;
import com.ixraro.isdk.mbi.manager.MBIServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/** Banner, rate and server list, as the game code calls them on ISDKPlatform. */
@RunWith(RobolectricTestRunner.class)
public class BannerRateServerListTest {
    private final ISDKPlatform sdk = ISDKPlatform.getInstance();
    private final List<String> results = new ArrayList<String>();
    private GameServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        activity = Host.launch();
        InitUtil.init(activity);
        MBIServiceManager.getInstance().init(activity, "banner_Log", false, Host.metaData("mbi.app_key"), Host.metaData("mbi.upload_url"), () -> {
        });
        Host.settle(0);
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitUploads();
        server.stop();
    }

    @Test
    public void bannerClickOpensItsPage() throws Exception {
        server.banners.put(new JSONObject().put("name", "Sale").put("page_url", "http://shop.test/sale"));
        sdk.showBanner(activity, (code, msg) -> results.add(code + " " + msg));
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(server.banners.length(), list.getAdapter().getCount());
        assertEquals("Sale", list.getAdapter().getItem(2));

        shadowOf(list).performItemClick(2);
        Host.settle(0);
        assertEquals("http://shop.test/sale", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(List.of(BannerManager.BANNER_OPEN + " http://shop.test/sale"), results);
        Host.await(() -> server.mbiLines.containsKey("banner_open.log"), 5000);
        assertTrue(server.mbiLines.get("banner_open.log").get(0).contains("\u0001Sale\u0001"));
    }

    @Test
    public void rateOkOpensTheStoreAndCountsApartFromNo() throws Exception {
        String id = "details?id=" + activity.getPackageName();
        sdk.goToRateWithDialog(activity);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/" + id, shadowOf(activity).getNextStartedActivity().getDataString());
        sdk.goToRateWithDialog(activity);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, sdk.getRateTimes(activity, ISDKPlatform.PROTOCOL_KEY_RATEOK));
        assertEquals(1, sdk.getRateTimes(activity, ISDKPlatform.PROTOCOL_KEY_RATECANCEL));

        // with a store app installed the market: page is opened
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + id)), store);
        sdk.goToRate(activity);
        Host.settle(0);
        assertEquals("market://" + id, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void serverListOfTheReleaseType() throws Exception {
        sdk.getServerList(activity, serverListBundle(ISDKPlatform.PROTOCOL_RELEASE_TYPE_BETA), recording());
        Host.await(() -> !results.isEmpty(), 5000);
        JSONArray list = new JSONArray(results.get(0));
        assertEquals(server.serverLists.get("2").length(), list.length());
        assertEquals(server.serverLists.get("2").getJSONObject(1).getString("name"), list.getJSONObject(1).getString("name"));
        assertEquals("1.0.3", list.getJSONObject(1).getString("app_version"));
    }

    @Test
    public void serverListErrorGivesTheClientMessage() throws Exception {
        sdk.getServerList(activity, serverListBundle(9), recording());
        Host.await(() -> !results.isEmpty(), 5000);
        assertEquals("error 400 unknown release type: 9", results.get(0));
    }

    private static Bundle serverListBundle(int releaseType) {
        Bundle bundle = new Bundle();
        bundle.putInt(ISDKPlatform.PROTOCOL_RELEASE_TYPE, releaseType);
        bundle.putString(ISDKPlatform.PROTOCOL_GETSERVERLIST_APPVERSION, "1.0.3");
        return bundle;
    }

    private ISDKCallback<String> recording() {
        return new ISDKCallback<String>() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onError(ISDKException exception) {
                results.add("error " + exception.getErrCode() + " " + exception.getMessage());
            }
        };
    }

    private static void press(int which) throws InterruptedException {
        Host.settle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Host.settle(0);
    }
}
