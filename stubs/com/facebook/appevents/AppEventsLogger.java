/*
 * Stand-in for the Facebook SDK's AppEventsLogger (not the real SDK): it keeps whether the app is
 * in the foreground and how often it was activated, as Facebook's app events would count them.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static int activations;
    public static boolean active;

    public static void activateApp(Context context) {
        activations++;
        active = true;
    }

    public static void deactivateApp(Context context) {
        active = false;
    }
}
