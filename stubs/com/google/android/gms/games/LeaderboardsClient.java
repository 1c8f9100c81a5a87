/*
 * Stand-in for Google Play Games' leaderboards (not the real service): it keeps each player's best
 * score per leaderboard in memory so a run can read it back, and prints what it keeps.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    /** "playerId/leaderboardId" to the best score */
    public static final Map<String, Long> scores = new HashMap<String, Long>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (scores) {
            String key = account.getId() + "/" + leaderboardId;
            Long old = scores.get(key);
            scores.put(key, old == null ? score : Math.max(old, score));
            System.out.println("Play Games player " + account.getId() + " leaderboard " + leaderboardId + " best score " + scores.get(key));
        }
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }
}
