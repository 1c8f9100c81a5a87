/*
 * Registers the device for push messages on a worker thread, reports the token to the user server,
 * and hands the token back on the main thread. A receiver registered on the application context
 * handles incoming pushes; the inFront flag, set by init and onResume and cleared by onPause,
 * chooses between a toast and a notification. onDestory unregisters the receiver and forgets the
 * context, so a later init registers again.
 */
package com.ixraro.isdk.gcm.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixraro.isdk.core.callback.ISDKStringCallback;
import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.core.utils.HttpUtil;
import com.ixraro.isdk.core.utils.LogUtil;
import com.ixraro.isdk.core.utils.SystemUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Push: registers the token and sends it to the server; a push shows as a toast while the game is
 * in front, else as a notification that opens the game with the push's sendId.
 */
public class GcmManager {
    /* 推送 token 上报地址 */
    private static final String REGIST_TOKEN = "/cyou/push/registToken.json";
    /**
     * Notification channel id, created on Android O and later before each notification is built.
     */
    private static final String CHANNEL_ID = "isdk_push";
    /**
     * Fixed id shared by notify and cancel, so a new push replaces the previous notification and
     * onResume removes it.
     */
    private static final int NOTIFICATION_ID = 0x6C;

    /**
     * Created when the class loads, so getInstance returns this object.
     */
    private static GcmManager instance = new GcmManager();

    private Context appContext;
    private BroadcastReceiver receiver;
    /* 游戏是否在前台 */
    private boolean inFront;

    private GcmManager() {
    }

    public static GcmManager getInstance() {
        if (instance == null) {
            synchronized (GcmManager.class) {
                if (instance == null) {
                    instance = new GcmManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取 token(阻塞调用, 在子线程), 上报服务器后返回给 callback
     */
    public void init(final Context context, final ISDKStringCallback<String> callback) {
        inFront = true;
        // The receiver is registered only when the application context differs from the saved one,
        // so repeated init calls keep a single receiver.
        if (appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    onPush(c, intent);
                }
            };
            IntentFilter filter = new IntentFilter(GoogleCloudMessaging.ACTION_RECEIVE);
            // From Android 13 the flag form is used, marking the receiver exported so that
            // broadcasts from other apps reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
        }
        // An empty sender id, from missing meta-data, is passed to register unchanged.
        final String senderId = AppInfoUtil.getMetaData("gcm.sender_id");
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // register blocks on the network, which is why it runs off the main thread.
                    final String token = GoogleCloudMessaging.getInstance(appContext).register(senderId);
                    // Results are posted to the main looper, so the token upload and the callback
                    // start on the main thread.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            sendToken(context, token, callback);
                        }
                    });
                } catch (final IOException e) {
                    LogUtil.e(e);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the callback receives the exception message in the
                            // token's place, and no request is sent.
                            callback.finish(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private void sendToken(Context context, final String token, final ISDKStringCallback<String> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", SystemUtils.getDeviceId(context));
            json.put("token", token);
        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with whatever fields
            // were added.
            LogUtil.e(e);
        }
        // The target is the url_user meta-data plus the registration path; the channel header
        // comes from channel_id.
        HttpUtil.post(context, AppInfoUtil.getUrlUser() + REGIST_TOKEN, AppInfoUtil.getChannelID(), json, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogUtil.d("gcm token sent");
                callback.finish(token);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The token stays valid when the server missed it.
                LogUtil.d("gcm token not sent: " + statusCode);
                callback.finish(token);
            }
        });
    }

    private void onPush(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        LogUtil.d("push " + intent.getStringExtra("sendId") + ": " + message);
        // While in front the message shows as a long toast and no notification is built.
        if (inFront) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        // The launch intent opens the app's main activity, carrying the push's sendId as an extra.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open.putExtra("sendId", intent.getStringExtra("sendId"));
        // FLAG_UPDATE_CURRENT refreshes the extras of the reused request-code-0 intent, so the
        // notification carries the latest sendId; FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pending = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(intent.getStringExtra("title"))
                .setContentText(message).setContentIntent(pending).setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * 回到前台: 推送改为 Toast, 清除离开时的通知
     */
    public void onResume(Context context) {
        inFront = true;
        // appContext is null before init and after onDestory, when there is nothing to cancel.
        if (appContext != null) {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }

    /**
     * 离开前台: 推送以通知显示
     */
    public void onPause(Context context) {
        inFront = false;
    }

    /**
     * 游戏结束: 不再接收推送
     */
    public void onDestory(Context context) {
        // Guarded on the receiver, so a second call, or one before init, does nothing; clearing
        // appContext lets the next init register afresh.
        if (receiver != null) {
            appContext.unregisterReceiver(receiver);
            receiver = null;
            appContext = null;
        }
    }
}
