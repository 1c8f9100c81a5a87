/*
 * Stand-in for the Facebook SDK's ShareDialog (not the real SDK): the dialog is an activity started
 * for result; when the user posts (RESULT_OK) the stand-in keeps what was shown under a new post
 * id, so a run can read it back; otherwise the share is cancelled.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShareDialog {
    /** everything posted or sent so far, as "ACTION postId: content" */
    public static final List<String> posts = new ArrayList<String>();

    private final Activity activity;
    private final int requestCode;
    private final String action;
    private FacebookCallback<Sharer.Result> callback;
    private ShareContent shown;

    public ShareDialog(Activity activity) {
        this(activity, 64207, "com.facebook.SHARE");
    }

    ShareDialog(Activity activity, int requestCode, String action) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.action = action;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(requestCode, (resultCode, data) -> answered(resultCode));
    }

    public void show(ShareContent content) {
        shown = content;
        activity.startActivityForResult(new Intent(action).putExtra("content", content.toString()), requestCode);
    }

    private boolean answered(int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return true;
        }
        String postId = UUID.randomUUID().toString();
        synchronized (posts) {
            posts.add(action.substring(action.lastIndexOf('.') + 1) + " " + postId + ": " + shown);
        }
        callback.onSuccess(new Sharer.Result(postId));
        return true;
    }
}
