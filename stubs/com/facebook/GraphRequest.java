/*
 * Stand-in for the Facebook SDK's GraphRequest (not the real SDK or Graph API): it answers from the
 * stand-in's own Facebook, kept in memory: the users who signed in through the stand-in login (as
 * the user answered it, friends included) and the game requests sent through its dialog. The
 * answer comes on the main looper, as the SDK's executeAsync gives it.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** user id to profile (id, name, email, gender, age_range) */
    public static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    /** user id to that user's friends, each {id, name} */
    public static final Map<String, JSONArray> friends = new HashMap<String, JSONArray>();
    /** user id to the game requests sent to that user */
    public static final Map<String, JSONArray> requests = new HashMap<String, JSONArray>();

    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;

    private GraphRequest(AccessToken token, String graphPath, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    /** /me, /me/friends, /me/invitable_friends (friends who never signed in) and /me/apprequests */
    private JSONObject answer() {
        String me = token == null ? null : token.getUserId();
        synchronized (users) {
            if (me == null || !users.containsKey(me)) {
                return null;
            }
            try {
                JSONArray data = new JSONArray();
                switch (graphPath) {
                    case "/me":
                        return new JSONObject(users.get(me).toString());
                    case "/me/friends":
                        data = friends.get(me);
                        break;
                    case "/me/invitable_friends":
                        for (int i = 0; i < friends.get(me).length(); i++) {
                            JSONObject friend = friends.get(me).getJSONObject(i);
                            if (!users.containsKey(friend.getString("id"))) {
                                data.put(friend);
                            }
                        }
                        break;
                    case "/me/apprequests":
                        if (requests.containsKey(me)) {
                            data = requests.get(me);
                        }
                        break;
                    default:
                        return null;
                }
                return new JSONObject().put("data", data);
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
