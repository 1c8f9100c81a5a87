/*
 * Drives the game start under Robolectric against a local game server: the permission request from
 * GetPermission, the SDK's init, guest-token registration and the token's hand-off to Unity. Each
 * test gets a fresh server and a launched MainActivity from setUp. tearDown waits for queued BI
 * uploads before stopping the server, so a test's uploads end while the server is still there, and
 * it resets the static billing flag that one test clears. Tests that call the SDK directly collect
 * outcomes in one shared results list through recorder; token and init wait for that list to grow,
 * so results are read by index in call order.
 */
package com.adventurers.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.core.utils.InitUtil;
import com.ixraro.isdk.core.utils.SPUtils;
import com.ixraro.isdk.game.ISDKPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;

/** The game start (permission, SDK init, guest token, SendToken). */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    private GameServer server;
    private MainActivity activity;
    /**
     * Outcomes of recorder in arrival order: a success is stored as the raw result string, an
     * error as its code, a space and its message, e.g. "403 This device is banned.".
     */
    private final List<String> results = new ArrayList<String>();
    private final ISDKCallback<String> recorder = new ISDKCallback<String>() {
        public void onSuccess(String result) {
            results.add(result);
        }

        public void onError(ISDKException e) {
            results.add(e.getErrCode() + " " + e.getMessage());
        }
    };

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        activity = Host.launch();
    }

    @After
    public void tearDown() throws Exception {
        Host.awaitUploads();
        server.stop();
        // InAppBillingService.available is static, so the false set by the billing-failure test
        // would otherwise carry into every later test in the run.
        InAppBillingService.available = true;
    }

    /** the permission controller answers the last request; the system dispatches it to the activity */
    static void answer(Activity activity, boolean grant, boolean rationale) {
        // Answers the most recent requestPermissions call made by the activity under test.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        // Every requested permission gets the same answer, so a mixed grant and denial cannot be
        // expressed with this helper.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting on the application as well makes later permission checks agree with the
            // dispatched answer; a denial leaves the shadow's grants as they were.
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        for (String permission : permissions) {
            // The rationale flag is what the code under test reads after a denial; the permission
            // tests show false leads to the Settings dialog and true to asking again.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivers the answer as the system does, as a result for the request-permissions intent
        // whose extras carry the permission names and grant results.
        shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(permissions), Activity.RESULT_OK, answer);
    }

    static AlertDialog press(int which) {
        // Only the newest dialog is clicked, so callers must press after the intended dialog is
        // shown and before any other appears.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        // Idling the main looper runs what the click posted, such as a follow-up dialog or a
        // started activity, before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void grantedPermissionLogsInAndUnityGetsTheToken() throws Exception {
        // The login only runs after the granted answer below and ends with a Test_C2SBilingTaken
        // message to Unity.
        activity.GetPermission(activity);
        answer(activity, true, false);
        Host.await(() -> Host.unity().stream().anyMatch(m -> m.startsWith("SDKManager.Test_C2SBilingTaken(")), 10000);

        String message = Host.unity().stream().filter(m -> m.startsWith("SDKManager.Test_C2SBilingTaken(")).findFirst().get();
        String device = ISDKPlatform.getInstance().getMbiDeviceID(activity);
        // Takes the text between the parentheses and splits it on '#':
        // "SDKManager.Test_C2SBilingTaken(4001#tok#1.0.3#2001#dev#2.5.21)" gives six fields, the
        // second being the token the server issued for this device's uid.
        String[] fields = message.substring(message.indexOf('(') + 1, message.length() - 1).split("#");
        assertArrayEquals(new String[]{"4001", server.tokens.get(server.uids.get(device)), "1.0.3", "2001", device, "2.5.21"}, fields);
        assertEquals(fields[1], SPUtils.getTokenSP(activity));
        assertEquals(server.uids.get(device), SPUtils.getUidSP(activity));
        // the push token reaches the server and ISDK's toast; AppsFlyer is keyed on the MBI device id
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(server.pushTokens.get(device), ShadowToast.getTextOfLatestToast());
        assertEquals(device, AppsFlyerLib.getInstance().getCustomerUserId());
    }

    @Test
    public void refusedPermissionShowsTheBundlesDialogAndLeavingStartsNothing() throws Exception {
        // The report list is static and may already hold entries, so the test compares counts
        // instead of expecting it empty.
        int reports = AdWordsConversionReporter.reports.size();
        activity.GetPermission(activity);
        answer(activity, false, false);

        // Pressing the negative button leaves, and the returned dialog is then checked for its
        // title, message and button labels.
        AlertDialog dialog = press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("获取权限申请", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("保障您的账号安全"));
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals("设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Gives anything posted after leaving time to run, so the unchanged report count and the
        // empty Unity list show nothing started later either.
        Host.settle(300);
        assertEquals(reports, AdWordsConversionReporter.reports.size());
        assertTrue(Host.unity().isEmpty());
    }

    private String token() throws Exception {
        // The size is taken first so the new outcome is read at its own index even though results
        // keeps earlier ones.
        int before = results.size();
        ISDKPlatform.getInstance().getAccountToken(activity, recorder);
        Host.await(() -> results.size() > before, 5000);
        return results.get(before);
    }

    @Test
    public void aRefusedTokenReachesUnityAsAnError() throws Exception {
        // bannedDevices maps a device id to the message the server refuses it with.
        server.bannedDevices.put(ISDKPlatform.getInstance().getMbiDeviceID(activity), "This device is banned.");
        activity.GetPermission(activity);
        answer(activity, true, false);
        // The refusal reaches Unity as Test_LOG(0), and no token message follows it.
        Host.await(() -> Host.unity().contains("SDKManager.Test_LOG(0)"), 10000);
        assertTrue(Host.unity().stream().noneMatch(m -> m.startsWith("SDKManager.Test_C2SBilingTaken(")));
    }

    @Test
    public void tokenIsRegisteredStoredAndRegisteredAgainAfterCleanToken() throws Exception {
        InitUtil.init(activity); // what ISDKPlatform.init does first
        JSONObject registered = new JSONObject(token());
        String uid = registered.getString("uid");
        assertEquals(server.uids.get(ISDKPlatform.getInstance().getMbiDeviceID(activity)), uid);
        assertEquals(registered.getString("token"), SPUtils.getTokenSP(activity));

        // A second call gives back the stored token rather than a new one, so it matches both the
        // first result and the server's record.
        JSONObject cached = new JSONObject(token());
        assertEquals(registered.getString("token"), cached.getString("token"));
        assertEquals(registered.getString("token"), server.tokens.get(uid));

        // Once the stored token is dropped, the next call registers again: the same uid for the
        // same device, but a new token, which replaces the stored one.
        ISDKPlatform.getInstance().cleanToken(activity);
        JSONObject again = new JSONObject(token());
        assertEquals(uid, again.getString("uid"));
        assertNotEquals(registered.getString("token"), again.getString("token"));
        assertEquals(again.getString("token"), SPUtils.getTokenSP(activity));
    }

    @Test
    public void registrationFailuresGiveTheServersOrTheNetworksMessage() throws Exception {
        InitUtil.init(activity);
        server.bannedDevices.put(ISDKPlatform.getInstance().getMbiDeviceID(activity), "This device is banned.");
        assertEquals("403 This device is banned.", token());

        // With no active network the call fails with 90001 and the localized network hint, and no
        // token is stored.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("90001 " + activity.getString(R.string.isdk_core_net_error_hint), token());
        assertEquals("", SPUtils.getTokenSP(activity));
    }

    /**
     * Runs the full SDK init with an MBI log name and the given dialog flag, and waits for its
     * callback; a later extra callback would also land in results, which the tests catch by
     * checking the size after settling.
     */
    private void init(boolean showDialog) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString(ISDKPlatform.PROTOCOL_MBI_LOG_NAME, "test_log");
        bundle.putBoolean(ISDKPlatform.PROTOCOL_SHOW_DIALOG, showDialog);
        int before = results.size();
        ISDKPlatform.getInstance().init(activity, bundle, recorder);
        Host.await(() -> results.size() > before, 5000);
    }

    @Test
    public void mbiFirstInitReportsOnceAndTheUpdateLevelPicksTheDialog() throws Exception {
        server.updateUrl = "http://127.0.0.1/download";
        // Levels 0 to 2 each pick a different outcome: no dialog at 0, and at 1 and 2 a dialog
        // titled with the update title, with the neutral button visible only at 1.
        for (int level = 0; level <= 2; level++) {
            ShadowAlertDialog.reset();
            server.updateLevel = level;
            server.updateTitle = "Version " + level;
            init(false);
            // Each init succeeds with the billing message at its own index, since the list grows
            // by one per loop.
            assertEquals("Google Play billing is ready.", results.get(level));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (level == 0) {
                assertNull(dialog);
            } else {
                assertEquals("Version " + level, shadowOf(dialog).getTitle());
                assertEquals(level == 1, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == android.view.View.VISIBLE);
            }
        }
        // Exactly three results after settling show each init called back once.
        Host.settle(300);
        assertEquals(3, results.size());
    }

    @Test
    public void billingFirstFailureWaitsForMbiAndTheCounterGatesThePayDialog() throws Exception {
        // a new game session: MBI has not finished yet
        ReflectionHelpers.setField(ISDKPlatform.getInstance(), "isMBIInitSuccess", false);
        // With billing unavailable every init ends in the same billing failure text.
        InAppBillingService.available = false;
        String failure = "3 Billing service unavailable on device.";
        Bundle bundle = new Bundle();
        bundle.putString(ISDKPlatform.PROTOCOL_MBI_LOG_NAME, "test_log");
        ISDKPlatform.getInstance().init(activity, bundle, recorder);
        // Nothing is delivered synchronously: the failure arrives later as the single first
        // result, after MBI init has finished.
        assertTrue(results.isEmpty());
        Host.await(() -> results.size() == 1, 5000);
        assertEquals(failure, results.get(0));

        // MBI's flag is still set: each failure goes through the counter in isdkSp
        String counter = ISDKPlatform.FILE_SP_ISDK_DIALOG_COUNTER;
        String text = activity.getString(R.string.isdk_pay_int_dialog);
        // Expected counter and dialog for each retry: the counter goes 1 then 2 with the pay
        // dialog only at 1; seeding 10 before the third retry gives 1 and the dialog again.
        String[] stored = {"1", "2", "1"};
        boolean[] shown = {true, false, true};
        for (int i = 0; i < 3; i++) {
            ShadowAlertDialog.reset();
            if (i == 2) {
                SPUtils.saveSP(activity, ISDKPlatform.FILE_SP_ISDK, java.util.Collections.<String, Object>singletonMap(counter, "10"));
            }
            init(true);
            Host.settle(100);
            assertEquals(failure, results.get(i + 1));
            assertEquals(stored[i], SPUtils.getSPInfoByName(activity, ISDKPlatform.FILE_SP_ISDK, counter));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog counts as shown only when one exists and its message is the pay-dialog
            // string.
            assertEquals(shown[i], dialog != null && text.contentEquals(shadowOf(dialog).getMessage()));
        }
        // One failure from the first init plus three from the loop.
        assertEquals(4, results.size());
    }
}
