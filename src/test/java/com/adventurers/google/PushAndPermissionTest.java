/*
 * Exercises push messages and the SDK's permission API under Robolectric. The push test starts the
 * game server and logs in so a push token is registered, then feeds messages through
 * GoogleCloudMessaging.deliver: while the activity is resumed a message shows as a toast, while
 * paused as a notification whose intent getIntent reads. The two refusal tests reuse
 * GameStartTest's answer and press to deny a request and click the resulting dialog, and they run
 * without a server.
 */
package com.adventurers.google;

import static com.adventurers.google.GameStartTest.answer;
import static com.adventurers.google.GameStartTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixraro.isdk.core.callback.PermissionCallback;
import com.ixraro.isdk.game.ISDKPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/** Push, and the permission API's refusals. */
@RunWith(RobolectricTestRunner.class)
public class PushAndPermissionTest {

    /** the game's init sends BI lines even with no server: they end before the next test's server starts */
    @After
    public void tearDown() throws Exception {
        Host.awaitUploads();
    }

    /**
     * Builds the push payload with the sendId and message extras; the notification test later
     * finds the sendId stored as messageId.
     */
    private static void push(Context context, String sendId, String message) {
        Bundle data = new Bundle();
        data.putString("sendId", sendId);
        data.putString("message", message);
        GoogleCloudMessaging.deliver(context, data);
    }

    @Test
    public void pushShowsInTheGameOrAsANotificationWhoseIntentGetIntentStores() throws Exception {
        GameServer server = Host.server();
        try {
            MainActivity activity = Host.launch();
            activity.GetPermission(activity);
            answer(activity, true, false);
            String device = ISDKPlatform.getInstance().getMbiDeviceID(activity);
            // Waits for both the server's push token for this device and the login's toast, so
            // that toast is out of the way before the first push is checked.
            Host.await(() -> server.pushTokens.containsKey(device) && ShadowToast.getTextOfLatestToast() != null, 10000);

            push(activity, "41", "Your energy is full");
            Host.await(() -> "Your energy is full".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 2000);
            NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // A push received while the activity is in the foreground raises no notification.
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

            // Pausing the activity makes the next push go to the notification bar instead of a
            // toast.
            new Instrumentation().callActivityOnPause(activity);
            push(activity, "42", "Your daily reward is ready");
            Host.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 2000);
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Your daily reward is ready", shadowOf(notification).getContentText());
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

            // Passing the notification's intent to getIntent stores the push's sendId as messageId
            // and sets needReply in the default preferences.
            ISDKPlatform.getInstance().getIntent(activity, open);
            assertEquals("42", PreferenceManager.getDefaultSharedPreferences(activity).getString("messageId", null));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("needReply", false));

            new Instrumentation().callActivityOnResume(activity);
            // Resuming the activity clears the notifications the push posted.
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        } finally {
            // Runs even when an assertion failed, so uploads end before the server stops.
            Host.awaitUploads();
            server.stop();
        }
    }

    @Test
    public void deniedWithoutRationaleOpensSettingsAndChecksAgainOnReturn() throws Exception {
        MainActivity activity = Host.launch();
        // Baseline of conversion reports; the flow adds one only once the permission is finally
        // granted.
        int reports = AdWordsConversionReporter.reports.size();
        activity.GetPermission(activity);
        answer(activity, false, false);
        // Without a rationale the refusal dialog's positive button opens this app's details page
        // in Settings, started for result.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = lastStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.adventurers.google", settings.getDataString());

        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Returning from Settings still without the permission shows a new dialog rather than the
        // old one, and reports nothing.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNotSame(first, press(DialogInterface.BUTTON_POSITIVE));
        assertEquals(reports, AdWordsConversionReporter.reports.size());

        // Granting before the next return lets the check on return pass, which sends exactly one
        // conversion report.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(lastStarted(activity), Activity.RESULT_CANCELED, null);
        assertEquals(reports + 1, AdWordsConversionReporter.reports.size());
    }

    /** the activity started last (the newest comes first) */
    private static Intent lastStarted(Activity activity) {
        // Robolectric removes the intent from its list, so a second call returns a different one.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void deniedWithRationaleAsksAgainWithInitsTextsAndLeavingReportsError() throws Exception {
        MainActivity activity = Host.launch();
        ISDKPlatform platform = ISDKPlatform.getInstance();
        // Sets the title and rationale message the next permission dialog shows, as the checks
        // below on "Microphone" and the rationale text confirm.
        platform.initPermissionManager(activity, "Microphone", null, "Allow it in Settings", "Voice chat needs the microphone", false, false);
        platform.requestSDCardPermission(activity, new Bundle(), false, false);
        // With these arguments requestSDCardPermission issues no system permission request.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        List<String> results = new ArrayList<String>();
        platform.requestPermission(activity, Manifest.permission.RECORD_AUDIO, 7, new PermissionCallback() {
            public void success() {
                results.add("success");
            }

            public void error() {
                results.add("error");
            }
        });
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request carries the code passed to requestPermission, and the second request below
        // keeps it.
        assertEquals(7, request.requestCode);
        answer(activity, false, true);
        assertTrue(platform.checkPermissionRationale(activity, Manifest.permission.RECORD_AUDIO));
        // The rationale dialog's positive button asks again, producing a new request with the same
        // code 7.
        AlertDialog dialog = press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Microphone", shadowOf(dialog).getTitle());
        assertEquals("Voice chat needs the microphone", shadowOf(dialog).getMessage());
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A second denial followed by the negative button ends the flow: the callback receives
        // error once and never success.
        answer(activity, false, true);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[error]", results.toString());
        assertFalse(platform.checkPermission(activity, Manifest.permission.RECORD_AUDIO));
    }
}
