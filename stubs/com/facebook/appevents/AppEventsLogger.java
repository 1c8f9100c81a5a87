/*
 * Stand-in for the Facebook SDK's AppEventsLogger (not the real SDK): activating and deactivating
 * the app does nothing here.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
