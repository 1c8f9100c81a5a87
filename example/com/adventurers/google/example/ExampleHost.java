/*
 * Runs the app from a script of calls under Robolectric. It starts a game server and a speech
 * server at addresses taken from the app's meta-data, then builds MainActivity from the package's
 * launch intent. It reads the calls file line by line, splits each line into tokens and dispatches
 * on the first word: a reflective call on the activity, SG_SpeechAPI or ISDKPlatform, a simulated
 * user action, or a change to a server. After every line, settle pumps the main looper and prints
 * new dialogs, toasts, notifications and activities started for result; answer and buy later
 * consume the started activities it collects.
 */
package com.adventurers.google.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.adventurers.google.MainActivity;
import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.game.ISDKPlatform;
import com.zenlanor.speechengine.SG_SpeechAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.GameServer;
import speechserver.SpeechServer;

/**
 * Plays the host's part: launches MainActivity under Robolectric, starts the stubs/ servers on
 * 127.0.0.1 and runs a plain text file of calls (see README), printing what comes back.
 *
 * <pre>
 * unity METHOD ARGS...    a Unity script's call on the game activity (ISDK)
 * speech METHOD ARGS...   a Unity script's call on SG_SpeechAPI.GetInstance() (its static _ methods too)
 * game METHOD ARGS...     the game code's call on ISDKPlatform; a Bundle, or an Intent's extras, is
 *                         written as key=value pairs (key:int=1, key:bool=true for other types)
 * user ACTION ARGS...     what the user does
 * wait MS                 lets time pass
 * speechserver stop|start the recognition server goes down or comes back
 * gameserver version LEVEL URL TITLE DESCRIPTION
 *                         the newest version the game server offers
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * A token is either a double-quoted run, with its quotes dropped and its spaces kept, or a run
     * of non-space characters. For example, unity Show "Hi there" 3 gives unity, Show, Hi there
     * and 3, and an empty pair of quotes gives an empty token.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Activities started for result that settle has seen and that are not yet answered, oldest
     * first; answer removes the entry it uses, while buy only reads the newest.
     */
    private final List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
    /**
     * Lets settle print each dialog once, for as long as it stays the latest.
     */
    private AlertDialog lastDialog;
    /**
     * Toasts are compared by text, so a new toast with the same text as the one before is not
     * printed again.
     */
    private CharSequence lastToast;
    /**
     * Notifications already printed; a false return from add keeps settle from printing one twice.
     */
    private final Set<Notification> notified = new HashSet<Notification>();
    /**
     * The last byte[] a call returned, passed back when an argument is written as last; it is null
     * until some call returns one.
     */
    private byte[] lastBytes;

    @Test
    public void run() throws Exception {
        // The calls file comes from the system property calls, and otherwise from
        // example/start.calls relative to the working directory.
        String file = System.getProperty("calls", "example/start.calls");
        app = RuntimeEnvironment.getApplication();
        // Both servers run before the activity is built, so requests made during launch can reach
        // them.
        gameServer = GameServer.start(metaData("isdk.url_user"));
        speechServer = SpeechServer.start(metaData("speech.host"));
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup() takes the activity through create, start and resume, so the scripted calls
            // act on a visible activity.
            controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
            activity = controller.get();
            System.out.println("Launched " + activity.getClass().getName() + " " + activity.mVersionName);
            for (String line : Files.readAllLines(new File(file).toPath())) {
                // Blank lines and lines that start with # once trimmed are skipped and not echoed.
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                run(tokens(line));
                // Half a second of settling after each line lets posted work run and prints its
                // effects before the next line acts.
                settle(500);
            }
        } finally {
            // The finally stops both servers even when a line throws, so the test does not leave
            // them running.
            gameServer.stop();
            speechServer.stop();
        }
    }

    private void run(List<String> words) throws Exception {
        String kind = words.get(0);
        // A one-word line gets an empty name and empty args, because subList starts at min(2,
        // size); for wait 200 the name is the number of milliseconds.
        String name = words.size() > 1 ? words.get(1) : "";
        List<String> args = words.subList(Math.min(2, words.size()), words.size());
        switch (kind) {
            case "unity":
                call(activity, name, args);
                break;
            case "speech":
                // call also finds the static methods of the singleton's class and invokes them
                // with no instance.
                call(SG_SpeechAPI.GetInstance(), name, args);
                break;
            case "game":
                call(ISDKPlatform.getInstance(), name, args);
                break;
            case "user":
                user(name, args);
                break;
            case "wait":
                settle(Long.parseLong(name));
                break;
            case "speechserver":
                speechServer(name);
                break;
            case "gameserver":
                gameServer(name, args);
                break;
            default:
                throw new IllegalArgumentException("unknown call kind: " + kind);
        }
    }

    /** the user's actions */
    private void user(String action, List<String> args) throws Exception {
        switch (action) {
            case "press":
                press(args.get(0));
                break;
            case "referrer":
                referrer(args.get(0));
                break;
            case "click-banner":
                clickBanner(Integer.parseInt(args.get(0)));
                break;
            case "buy":
                buy();
                break;
            case "google":
                // The Google answer takes id, email and name in that order; the Facebook one below
                // takes id, name and email, then any further tokens as the friends array.
                answer("SIGN_IN", Activity.RESULT_OK, new Intent().putExtra("id", args.get(0)).putExtra("email", args.get(1)).putExtra("name", args.get(2)));
                break;
            case "facebook":
                answer("LOGIN", Activity.RESULT_OK, new Intent().putExtra("id", args.get(0)).putExtra("name", args.get(1)).putExtra("email", args.get(2))
                        .putExtra("friends", args.subList(3, args.size()).toArray(new String[0])));
                break;
            case "pick":
                // Every token after pick goes into the to array, so pick with no tokens sends an
                // empty array.
                answer("GAME_REQUEST", Activity.RESULT_OK, new Intent().putExtra("to", args.toArray(new String[0])));
                break;
            case "post":
                // post answers with an empty Intent the activity whose action ends with the given
                // name.
                answer(args.get(0), Activity.RESULT_OK, new Intent());
                break;
            case "cancel":
                answer(args.get(0), Activity.RESULT_CANCELED, null);
                break;
            case "grant":
            case "refuse":
                // Only refuse can be marked never; a never after grant makes no difference,
                // because grant always turns the rationale off.
                answerPermission(action.equals("grant"), args.contains("never"));
                break;
            case "push":
                push(args);
                break;
            case "home":
                // home takes the activity through pause and stop, and back brings it back through
                // restart and resume.
                controller.pause().stop();
                break;
            case "back":
                controller.restart().resume();
                break;
            case "silent":
                silent();
                break;
            case "speak":
                speak(args.get(0));
                break;
            default:
                throw new IllegalArgumentException("unknown user action: " + action);
        }
    }

    /** answers the last activity started for result whose action ends with the given name */
    private void answer(String action, int resultCode, Intent data) {
        // Searching from the newest entry means that, when one action was started twice, the later
        // launch is answered first; removing the entry keeps it from being answered twice.
        for (int i = started.size() - 1; i >= 0; i--) {
            Intent intent = started.get(i).intent;
            // String.valueOf turns a null action into "null" instead of throwing, and endsWith
            // lets a short name such as SIGN_IN match a full action that ends in .SIGN_IN.
            if (String.valueOf(intent.getAction()).endsWith(action)) {
                started.remove(i);
                // receiveResult finds the request code recorded for this intent and delivers the
                // result to the activity's onActivityResult.
                shadowOf(activity).receiveResult(intent, resultCode, data);
                return;
            }
        }
        throw new IllegalStateException("no started activity " + action);
    }

    private void press(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog == null ? null : dialog.getButton(which);
            // The button text is matched case-insensitively against the latest dialog's positive,
            // negative and neutral buttons in that order, so press ok clicks a button labelled OK.
            if (button != null && text.equalsIgnoreCase(String.valueOf(button.getText()))) {
                button.performClick();
                return;
            }
        }
        throw new IllegalStateException("no dialog button " + text);
    }

    /** the Play Store's install-referrer broadcast to this app */
    private void referrer(String referrer) {
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", referrer));
        System.out.println("  broadcast INSTALL_REFERRER referrer=" + referrer);
    }

    /** clicks row n (from 1) of the banner dialog, once it shows (at most 5 s) */
    private void clickBanner(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        AlertDialog dialog;
        // Polls in 50 ms settles until the latest dialog has a list, or until five seconds have
        // passed.
        while (((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || dialog.getListView() == null) && System.currentTimeMillis() < end) {
            settle(50);
        }
        ListView list = dialog.getListView();
        // n counts from 1, so click-banner 1 prints and clicks adapter item 0.
        System.out.println("  banner " + n + " of " + list.getAdapter().getCount() + ": " + list.getAdapter().getItem(n - 1));
        shadowOf(list).performItemClick(n - 1);
    }

    /** the Play Store's buy screen (the last started activity) answers: unpaid, as the stand-in does */
    private void buy() {
        // Uses the newest started activity whatever its action, and leaves it in the list.
        ShadowActivity.IntentForResult screen = started.get(started.size() - 1);
        Intent data = InAppBillingService.answer(screen.intent);
        // A response code of 0 maps to RESULT_OK; any other code, including the -1 used when the
        // extra is missing, maps to RESULT_CANCELED.
        int resultCode = data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        System.out.println("  buy screen answers " + data.getExtras());
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }

    /** answers the last permission request; "refuse never" also ticks "don't ask again" */
    private void answerPermission(boolean grant, boolean never) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        // Every requested permission gets the same result.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // The application's permission state is changed as well, so later permission checks
            // agree with this answer.
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
        }
        for (String permission : permissions) {
            // The rationale flag is true only after a plain refuse; grant and refuse never both
            // leave it false, which is how a don't-ask-again refusal looks.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !grant && !never);
        }
        // the permission controller's answer, dispatched as the system does: onRequestPermissionsResult
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(app.getPackageManager().buildRequestPermissionsIntent(permissions), Activity.RESULT_OK, answer);
    }

    /** a push arriving from GCM, its data written as key=value pairs */
    private void push(List<String> args) {
        Bundle data = new Bundle();
        // Each token is a key=value pair typed as in putPair, for example badge:int=2.
        for (String pair : args) {
            putPair(data, pair);
        }
        GoogleCloudMessaging.deliver(app, data);
    }

    private GameServer gameServer;
    private SpeechServer speechServer;
    /**
     * Samples the microphone will play. The field is volatile because the recording thread reads
     * it while speak replaces it.
     */
    private volatile short[] words = new short[0];
    /**
     * Index of the next sample the microphone plays; the reader advances it, and speak resets it
     * and polls it.
     */
    private volatile int heard;

    /** starts or stops the speech-recognition server stand-in */
    private void speechServer(String what) throws Exception {
        if (what.equals("start")) {
            // start makes a new server at the same meta-data address and replaces the field; any
            // other word stops the current server.
            speechServer = SpeechServer.start(metaData("speech.host"));
        } else {
            speechServer.stop();
        }
    }

    /** "version LEVEL URL TITLE DESCRIPTION": the newest version the game server offers (level 0 none, 1 may skip, 2 must update) */
    private void gameServer(String what, List<String> args) {
        if (!what.equals("version")) {
            throw new IllegalArgumentException("unknown gameserver call: " + what);
        }
        // The four fields are set while holding the server object's lock, so a reader that takes
        // the same lock sees them as one update.
        synchronized (gameServer) {
            gameServer.updateLevel = Integer.parseInt(args.get(0));
            gameServer.updateUrl = args.get(1);
            gameServer.updateTitle = args.get(2);
            gameServer.updateDescription = args.get(3);
        }
    }

    /** from now on the microphone hears silence, or what the user says, at 16 kHz in real time */
    private void silent() {
        // The source installed here serves both silence and speech: each read takes samples from
        // words starting at heard and fills the rest with zeros.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                short[] said = words;
                for (int i = 0; i < size; i++) {
                    data[offset + i] = heard < said.length ? said[heard++] : 0;
                }
                try {
                    // Sleeps size samples' worth of time at 16 kHz, for example 1600 samples for
                    // 100 ms, so audio arrives in real time; an interrupt restores the thread's
                    // flag.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** the user says the words of a 16 kHz mono WAV file into the microphone; returns once said */
    private void speak(String wav) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(wav).toPath());
        // Skips the 44-byte header of a canonical WAV file and reads two bytes per sample; a
        // 32044-byte file gives 16000 samples, one second, and an odd trailing byte is dropped.
        short[] said = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, said.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(said);
        // heard is reset before words is replaced, so reading of the new samples starts from their
        // beginning and not from the old position.
        heard = 0;
        words = said;
        // The deadline is the audio's length in ms (16 samples per ms) plus five seconds of slack:
        // 16000 samples give 1000 + 5000 ms.
        long end = System.currentTimeMillis() + said.length / 16 + 5000;
        // Only the source installed by silent reads words, so speak waits out its whole deadline
        // unless silent ran earlier in the script.
        while (heard < said.length && System.currentTimeMillis() < end) {
            settle(100);
        }
        System.out.println("  the microphone heard " + heard + " of " + said.length + " samples");
    }

    /** calls the method of that name whose parameters the arguments fit */
    private void call(Object target, String name, List<String> args) throws Exception {
        // A Class target selects its static methods. getMethods lists public methods, inherited
        // ones included, in no fixed order, so when two overloads both fit the arguments either
        // one may run.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Object[] values = convert(method.getParameterTypes(), args);
            if (values != null) {
                // Static methods are invoked with a null receiver.
                Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, values);
                if (method.getReturnType() != void.class) {
                    // A byte[] result is kept in lastBytes and printed only as its length, for
                    // example byte[1024].
                    if (result instanceof byte[]) {
                        lastBytes = (byte[]) result;
                        result = "byte[" + lastBytes.length + "]";
                    }
                    System.out.println("  returns " + result);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no method " + name + " taking " + args);
    }

    /**
     * Returns null when the tokens don't fit the parameter types; tokens are used left to right,
     * one for each plain parameter.
     */
    private Object[] convert(Class<?>[] types, List<String> args) throws Exception {
        Object[] values = new Object[types.length];
        ListIterator<String> it = args.listIterator();
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            // A parameter the activity fits, such as Context or Activity, takes the activity and
            // uses no token.
            if (t.isInstance(activity)) {
                values[i] = activity;
            } else if (t.isInterface() && t.getName().startsWith("com.ixraro.isdk.core.callback")) {
                values[i] = printing(t);
            } else if (t == Bundle.class || t == Intent.class) {
                Bundle bundle = new Bundle();
                while (it.hasNext()) {
                    String pair = it.next();
                    if (!pair.contains("=")) {
                        it.previous();
                        break;
                    }
                    putPair(bundle, pair);
                }
                values[i] = t == Bundle.class ? bundle : new Intent().putExtras(bundle);
            } else if (!it.hasNext()) {
                // Running out of tokens for a plain parameter means this overload doesn't fit.
                return null;
            } else {
                String s = it.next();
                if (t == String.class) {
                    values[i] = s;
                } else if (t == int.class || t == Integer.class) {
                    values[i] = Integer.parseInt(s);
                } else if (t == long.class || t == Long.class) {
                    values[i] = Long.parseLong(s);
                } else if (t == float.class || t == Float.class) {
                    values[i] = Float.parseFloat(s);
                } else if (t == boolean.class || t == Boolean.class) {
                    values[i] = Boolean.parseBoolean(s);
                } else if (t == ArrayList.class) {
                    // An ArrayList is split on commas, so a,b gives [a, b].
                    values[i] = new ArrayList<String>(Arrays.asList(s.split(",")));
                } else if (t == Uri.class) {
                    values[i] = Uri.parse(s);
                } else if (t == byte[].class) {
                    // A byte[] argument of last reuses the previous byte[] result, null passes
                    // null, and anything else is read as a file path.
                    values[i] = "last".equals(s) ? lastBytes : "null".equals(s) ? null : Files.readAllBytes(new File(s).toPath());
                } else if (t == java.io.InputStream.class) {
                    values[i] = "null".equals(s) ? null : new FileInputStream(s);
                } else {
                    return null;
                }
            }
        }
        // Tokens left over also mean no fit, so Show 1 2 does not match a Show(int).
        return it.hasNext() ? null : values;
    }

    private static void putPair(Bundle bundle, String pair) {
        // The pair is split at the first =, so a=b=c gives key a and value b=c.
        int eq = pair.indexOf('=');
        String key = pair.substring(0, eq);
        String value = pair.substring(eq + 1);
        // The type suffix is stripped from the key: level:int=3 puts the int 3 under level, and
        // for :bool any value other than true, in any case, gives false.
        if (key.endsWith(":int")) {
            bundle.putInt(key.substring(0, key.length() - 4), Integer.parseInt(value));
        } else if (key.endsWith(":bool")) {
            bundle.putBoolean(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
        } else {
            bundle.putString(key, value);
        }
    }

    /** a callback that prints every call it gets */
    private static Object printing(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object's methods are answered here without printing: equals compares identity,
                // hashCode is 0 and toString gives the interface's simple name.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getSimpleName();
            }
            StringBuilder sb = new StringBuilder("  " + type.getSimpleName() + "." + method.getName() + "(");
            for (int i = 0; args != null && i < args.length; i++) {
                Object a = args[i];
                // An ISDKException argument is printed with its error code and message.
                sb.append(i > 0 ? ", " : "").append(a instanceof ISDKException
                        ? "ISDKException " + ((ISDKException) a).getErrCode() + " " + ((ISDKException) a).getMessage() : a);
            }
            System.out.println(sb.append(")"));
            return null;
        });
    }

    /** runs the main looper for a while, printing dialogs, toasts, notifications and started activities */
    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The do-while idles at least once, even when ms is 0.
        do {
            // idle runs every task that is due on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next;
            // Moves every activity started for result into started, so answer and buy can find it.
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                started.add(next);
                System.out.println("  activity started for " + next.requestCode + ": " + next.intent);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that is new and still showing is printed.
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
            }
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                lastToast = toast;
                System.out.println("  toast: " + toast);
            }
            for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                if (notified.add(n)) {
                    // The sendId shown comes from the intent saved in the notification's content
                    // PendingIntent.
                    System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                            + " | sendId=" + shadowOf(n.contentIntent).getSavedIntent().getStringExtra("sendId"));
                }
            }
            // Sleeping 20 ms between idles gives the server and recording threads time to deliver
            // work to the main looper.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private String metaData(String key) throws PackageManager.NameNotFoundException {
        // Reads a string from the application's meta-data; a missing key gives null.
        return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
    }

    private static List<String> tokens(String line) {
        List<String> words = new ArrayList<String>();
        Matcher m = TOKEN.matcher(line.trim());
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }
}
