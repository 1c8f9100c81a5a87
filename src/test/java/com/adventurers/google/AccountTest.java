package com.adventurers.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.ixraro.isdk.account.manager.AccountManager;
import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.core.utils.SPUtils;
import com.ixraro.isdk.game.ISDKPlatform;
import com.ixraro.isdk.mbi.constant.MBIConstant;
import com.ixraro.isdk.mbi.util.SDCardUtils;
import com.melmera.ISDK;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import gameserver.GameServer;

/** Accounts: bind, unbind, switch, open ids; Facebook social and Play Games. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final ISDKPlatform SDK = ISDKPlatform.getInstance();
    private MainActivity activity;
    private GameServer server;

    /** records what a callback got */
    static class Got<T> implements ISDKCallback<T> {
        T value;
        ISDKException error;

        public void onSuccess(T result) {
            value = result;
        }

        public void onError(ISDKException e) {
            error = e;
        }

        boolean done() {
            return value != null || error != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        activity = Host.launch();
        Host.startGame(activity);
        AccountManager.getInstance().logoutWithGooglePlus(activity, false);
        AccountManager.getInstance().logoutWithFacebook(activity, false);
        SPUtils.setUidSP(activity, "100");
        SPUtils.setTokenSP(activity, "t100");
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitUploads();
        if (server != null) {
            server.stop();
        }
    }

    /** the user answers the screen last started for result, which must have that request code */
    private void answer(int requestCode, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    private void google(String id) {
        answer(11001, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("email", id + "@example.com").putExtra("name", "N" + id));
    }

    private void facebook(String id, String... friends) {
        answer(64206, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("name", "N" + id)
                .putExtra("email", id + "@example.com").putExtra("friends", friends));
    }

    /** the lines of an MBI log file as written on the device */
    private static List<String> mbiLog(String name) throws Exception {
        String dir = SDCardUtils.isAvailable() ? MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR : MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR;
        return Files.readAllLines(new File(dir, name).toPath());
    }

    private static <T> T await(Got<T> got) throws InterruptedException {
        Host.await(got::done, 10000);
        return got.value;
    }

    private static void awaitUnity(String message) throws InterruptedException {
        Host.await(() -> Host.unity().contains("SDKManager." + message), 10000);
    }

    // bind, unbind, switch, open ids

    @Test
    public void bindsGoogleFromUnity() throws Exception {
        ISDK.BindPlatForm("googleplus");
        google("g1");
        awaitUnity("SendSucceedToS(4001)");
        assertTrue(Host.unity().contains("SDKManager.OnSuccessBindChange(1#googleplus#true#g1)"));
    }

    @Test
    public void bindsFacebookFromUnityKeepingTheUserInfo() throws Exception {
        ISDK.BindPlatForm("facebook");
        facebook("f1");
        awaitUnity("SendSucceedToS(4001)");
        assertTrue(Host.unity().contains("SDKManager.OnSuccessBindChange(1#facebook#true#f1)"));
        assertEquals("f1@example.com", SPUtils.getSPInfoByName(activity, ISDKPlatform.PROTOCOL_FACEBOOK_INFO_SP, "email"));
    }

    @Test
    public void unbindsWithTheOpenIdFromTheServerThenFailsWithItsStatus() throws Exception {
        ISDK.BindPlatForm("googleplus");
        google("g2");
        awaitUnity("SendSucceedToS(4001)");
        ISDK.UnBindPlatForm("googleplus");
        awaitUnity("OnSuccessBindChange(2#googleplus#true)");

        ISDK.UnBindPlatForm("googleplus");
        awaitUnity("OnSuccessBindChange(2#googleplus#false)");
        assertTrue(Host.unity().contains("SDKManager.Test_LOG(1002)"));
    }

    @Test
    public void switchesToTheAccountTheOidBelongsToOrANewOne() throws Exception {
        ISDK.BindPlatForm("googleplus");
        google("g3");
        awaitUnity("SendSucceedToS(4001)");
        SPUtils.setUidSP(activity, "200");

        ISDK.SwitcGoogleAccount();
        google("g3");
        Host.await(() -> SPUtils.getUidSP(activity).equals("100"), 10000);
        assertNotEquals("t100", SPUtils.getTokenSP(activity));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Got<String> fresh = new Got<String>();
        SDK.switchFacebookAccount(activity, true, fresh);
        facebook("f3");
        String uid = new JSONObject(await(fresh)).getString("uid");
        assertFalse(uid.equals("100") || uid.equals("200"));
        assertEquals(uid, SPUtils.getUidSP(activity));
    }

    @Test
    public void setIdKeepsTheOpenIds() throws Exception {
        ISDK.SetId("x#google-111#facebook-222");
        Field gp = ISDK.class.getDeclaredField("gpOid");
        Field fb = ISDK.class.getDeclaredField("fbOid");
        gp.setAccessible(true);
        fb.setAccessible(true);
        assertEquals("111", gp.get(null));
        assertEquals("222", fb.get(null));
    }

    @Test
    public void bindFailsWhenSignInIsCancelledOrOffline() throws Exception {
        Got<String> cancelled = new Got<String>();
        SDK.bindGoogleAccount(activity, cancelled);
        answer(11001, Activity.RESULT_CANCELED, null);
        assertEquals(12501, cancelled.error.getErrCode());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Got<String> offline = new Got<String>();
        SDK.bindGoogleAccount(activity, offline);
        assertEquals(90001, offline.error.getErrCode());
        ISDK.BindPlatForm("facebook");
        assertTrue(Host.unity().contains("SDKManager.OnSuccessBindChange(1#facebook#false)"));
        assertTrue(Host.unity().contains("SDKManager.Test_LOG(0)"));
    }

    @Test
    public void unbindWithoutAStoredUidFailsWithCodeZeroAndNoServer() throws Exception {
        Host.awaitUploads();
        server.stop();
        server = null;
        SPUtils.setUidSP(activity, "");
        Got<String> got = new Got<String>();
        SDK.unbindGoogleAccount(activity, got);
        assertEquals(0, got.error.getErrCode());
    }

    @Test
    public void bindResultWithoutOidStillSucceeds() throws Exception {
        Host.awaitUploads();
        server.stop();
        server = null;
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(Host.metaData("isdk.url_account")).getPort()), 0);
        bare.createContext("/", exchange -> {
            byte[] body = "{\"status\":0}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        try {
            Got<String> got = new Got<String>();
            SDK.bindGoogleAccount(activity, got);
            google("g4");
            assertEquals("{\"status\":0}", await(got));
            assertTrue(activity.getSharedPreferences("isdkAccountSp", Context.MODE_PRIVATE).getBoolean("isBind", false));
        } finally {
            bare.stop(0);
        }
    }

    // Facebook social and Play Games

    @Test
    public void sharePostsTheBundleAndACancelPostsNothing() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString(ISDKPlatform.PROTOCOL_SHARE_CONTENT_TITLE, "Won");
        bundle.putString(ISDKPlatform.PROTOCOL_SHARE_CONTENT_URL, "https://example.com/s");
        Got<String> shared = new Got<String>();
        SDK.share(activity, bundle, null, shared);
        answer(64207, Activity.RESULT_OK, new Intent());
        String post = ShareDialog.posts.get(ShareDialog.posts.size() - 1);
        assertTrue(post.startsWith("SHARE " + await(shared) + ": link Won | null | https://example.com/s"));

        Got<String> cancelled = new Got<String>();
        SDK.share(activity, bundle, null, cancelled);
        answer(64207, Activity.RESULT_CANCELED, null);
        assertEquals(90002, cancelled.error.getErrCode());
        assertEquals(post, ShareDialog.posts.get(ShareDialog.posts.size() - 1));
        assertEquals(2, mbiLog("share.log").size());
        assertEquals(1, mbiLog("finish_share.log").size()); // the cancelled share wrote no finish log
    }

    @Test
    public void inviteGivesTheRequestIdAndPickedFriends() throws Exception {
        Got<String> got = new Got<String>();
        SDK.invite(activity, new Bundle(), got);
        answer(64210, Activity.RESULT_OK, new Intent().putExtra("to", new String[]{"f5", "f6"}));
        JSONObject invite = new JSONObject(await(got));
        assertFalse(invite.getString("requestId").isEmpty());
        assertEquals("[\"f5\",\"f6\"]", invite.getJSONArray("friendsIdList").toString());

        Got<String> nobody = new Got<String>();
        SDK.invite(activity, new Bundle(), nobody);
        answer(64210, Activity.RESULT_OK, new Intent().putExtra("to", new String[0]));
        assertEquals("{\"friendsIdList\":[]}", await(nobody));
        List<String> invitations = mbiLog("invitation.log"); // header, then one line an invite
        assertTrue(invitations.get(1).contains("\u0001" + invite.getString("requestId") + "\u00012\u0001"));
        assertTrue(invitations.get(2).contains("\u0001-1\u00010\u0001"));
    }

    @Test
    public void friendsAndInvitedDataComeAsJson() throws Exception {
        Got<String> friends = new Got<String>();
        SDK.getFriendsWithFacebookLogin(activity, friends);
        facebook("f7", "f8:Bob");
        assertEquals("[{\"id\":\"f8\",\"name\":\"Bob\"}]", await(friends));
        Bundle ask = new Bundle();
        ask.putString(ISDKPlatform.PROTOCOL_SHARE_CONTENT_DESCRIPTION, "a life");
        SDK.inviteGame(activity, ask, new Got<String>());
        answer(64210, Activity.RESULT_OK, new Intent().putExtra("to", new String[]{"f8"}));

        AccountManager.getInstance().logoutWithFacebook(activity, false);
        SDK.getFriendsWithFacebookLogin(activity, new Got<String>());
        facebook("f8", "f7:Ann");
        Got<String> invited = new Got<String>();
        SDK.getInvitedData(activity, invited);
        JSONObject request = new JSONArray(await(invited)).getJSONObject(0);
        assertEquals("a life", request.getString("message"));
        assertEquals("f7", request.getJSONObject("from").getString("id"));
    }

    @Test
    public void scoreAndAchievementsReachPlayGamesAfterSignIn() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString(ISDKPlatform.PROTOCOL_ACHIEVEMENT_ID, "board");
        bundle.putString(ISDKPlatform.PROTOCOL_ACHIEVEMENT_SCORE, "1200");
        Got<Object> got = new Got<Object>();
        SDK.submitScore(activity, bundle, got);
        google("g9");
        assertTrue(((String) await(got)).contains("g9"));
        assertEquals(Long.valueOf(1200), LeaderboardsClient.scores.get("g9/board"));

        bundle.putInt(ISDKPlatform.PROTOCOL_ACHIEVEMENT_STEP, 3);
        SDK.incrementAchievement(activity, bundle, new Got<Object>());
        assertEquals(Integer.valueOf(3), AchievementsClient.achievements.get("g9/board"));
        SDK.unlockAchievement(activity, bundle, new Got<Object>());
        assertEquals(Integer.valueOf(-1), AchievementsClient.achievements.get("g9/board"));
    }

    @Test
    public void leaderboardShowsAfterSignInAndFriendsFail() throws Exception {
        Got<Object> got = new Got<Object>();
        SDK.showLeaderBoards(activity, got);
        google("g10");
        await(got);
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11002, board.requestCode);

        Got<String> friends = new Got<String>();
        SDK.getGooglePlusFriends(activity, friends);
        assertEquals(99999, friends.error.getErrCode());
    }
}
