/*
 * Stand-in for the Facebook SDK's LoginManager (not the real SDK): the login screen is an activity
 * started for result; its result intent carries the Facebook user who signed in, as the user
 * answered it (extras id, name, email, gender, age_range and friends, each friend "id:name"). The
 * stand-in keeps that user in its Facebook and issues a new access token; a cancelled screen, or
 * an answer without an id, is a cancelled login.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return answered(resultCode, data);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean answered(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
            callback.onCancel();
            return true;
        }
        String id = data.getStringExtra("id");
        try {
            JSONObject user = new JSONObject().put("id", id).put("name", data.getStringExtra("name"))
                    .put("email", data.getStringExtra("email")).put("gender", data.getStringExtra("gender"))
                    .put("age_range", data.getStringExtra("age_range"));
            JSONArray friends = new JSONArray();
            String[] given = data.getStringArrayExtra("friends");
            for (int i = 0; given != null && i < given.length; i++) {
                String[] friend = given[i].split(":", 2);
                friends.put(new JSONObject().put("id", friend[0]).put("name", friend.length > 1 ? friend[1] : ""));
            }
            synchronized (GraphRequest.users) {
                GraphRequest.users.put(id, user);
                GraphRequest.friends.put(id, friends);
            }
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return true;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), id);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        return true;
    }
}
