package com.adventurers.google;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixraro.isdk.mbi.manager.MBIServiceManager;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** What the tests share: the game activity as the launcher starts it, the server, the main looper. */
public final class Host {
    private Host() {
    }

    /** launches MainActivity through its manifest entry, with no Unity messages kept yet */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * the game start as Unity runs it, the SD-card permission already granted: GetPermission, then
     * the SDK's init and login until Unity has the token (the server must be running)
     */
    public static void startGame(MainActivity activity) throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.GetPermission(activity);
        await(() -> unity().stream().anyMatch(m -> m.startsWith("SDKManager.Test_C2SBilingTaken(")), 10000);
    }

    /** starts the game server stand-in on the manifest's port; stop it after the test */
    public static GameServer server() throws Exception {
        return GameServer.start(metaData("isdk.url_user"));
    }

    /** waits until the BI uploads queued so far have ended: one thread runs them in turn */
    public static void awaitUploads() throws Exception {
        Field uploader = MBIServiceManager.class.getDeclaredField("uploader");
        uploader.setAccessible(true);
        ((ExecutorService) uploader.get(null)).submit(() -> {
        }).get(30, TimeUnit.SECONDS);
    }

    public static String metaData(String key) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
    }

    /** runs the main looper until the condition holds, failing after timeoutMs */
    public static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** runs the main looper for ms milliseconds */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** the Unity messages sent so far, as "object.method(text)" */
    public static List<String> unity() {
        synchronized (UnityPlayer.messages) {
            return new ArrayList<String>(UnityPlayer.messages);
        }
    }
}
