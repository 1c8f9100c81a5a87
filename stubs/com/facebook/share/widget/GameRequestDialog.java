/*
 * Stand-in for the Facebook SDK's GameRequestDialog (not the real SDK): the friend picker is an
 * activity started for result; its result intent carries the friends the user picked (extra "to",
 * their ids). The stand-in sends the request to each of them in its own Facebook (read back by
 * /me/apprequests) under one new request id; with nobody picked nothing is sent and the result
 * has no request id. A cancelled picker cancels the request.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class GameRequestDialog {
    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private static final int REQUEST_CODE = 64210;
    private static final Random random = new Random();

    private final Activity activity;
    private FacebookCallback<Result> callback;
    private GameRequestContent shown;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> answered(resultCode, data));
    }

    public void show(GameRequestContent content) {
        shown = content;
        activity.startActivityForResult(new Intent("com.facebook.GAME_REQUEST").putExtra("title", content.getTitle())
                .putExtra("message", content.getMessage()), REQUEST_CODE);
    }

    private boolean answered(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return true;
        }
        String[] to = data.getStringArrayExtra("to");
        if (to == null || to.length == 0) {
            callback.onSuccess(new Result(null, Arrays.<String>asList()));
            return true;
        }
        String requestId = String.valueOf(100000000000L + (random.nextLong() & 0xffffffffL));
        AccessToken token = AccessToken.getCurrentAccessToken();
        try {
            synchronized (GraphRequest.users) {
                JSONObject from = token == null ? null : GraphRequest.users.get(token.getUserId());
                for (String recipient : to) {
                    JSONObject request = new JSONObject().put("id", requestId + "_" + recipient).put("message", shown.getMessage())
                            .put("action_type", shown.getActionType()).put("from", from == null ? null
                                    : new JSONObject().put("id", from.getString("id")).put("name", from.optString("name")));
                    if (!GraphRequest.requests.containsKey(recipient)) {
                        GraphRequest.requests.put(recipient, new JSONArray());
                    }
                    GraphRequest.requests.get(recipient).put(request);
                }
            }
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return true;
        }
        callback.onSuccess(new Result(requestId, Arrays.asList(to)));
        return true;
    }
}
