/*
 * Stand-in for Google Cloud Messaging (not the real service): register() hands out the app's
 * registration token for a sender id (the same one on every call, as GCM keeps it), and deliver()
 * plays the GCM service's part when a push arrives: it broadcasts the message's data to the app.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
    /** the action GCM delivers a push with */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final Map<String, String> tokens = new HashMap<String, String>();

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** blocking, as GCM's is: the registration token of this app for the sender */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = context.getPackageName() + "/" + String.join(",", senderIds);
        synchronized (tokens) {
            String token = tokens.get(key);
            if (token == null) {
                token = senderIds[0] + ":" + UUID.randomUUID().toString().replace("-", "");
                tokens.put(key, token);
            }
            return token;
        }
    }

    /** a push arriving: its data reaches the app as GCM's broadcast */
    public static void deliver(Context context, Bundle data) {
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtras(data));
    }
}
