/*
 * Stand-in for Google Play Games' achievements (not the real service): it keeps each player's
 * unlocked achievements and steps in memory so a run can read them back, and prints what it keeps.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    /** "playerId/achievementId" to its steps; an unlocked one holds -1 */
    public static final Map<String, Integer> achievements = new HashMap<String, Integer>();

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void unlock(String achievementId) {
        synchronized (achievements) {
            achievements.put(account.getId() + "/" + achievementId, -1);
        }
        System.out.println("Play Games player " + account.getId() + " achievement " + achievementId + " unlocked");
    }

    public void increment(String achievementId, int steps) {
        synchronized (achievements) {
            String key = account.getId() + "/" + achievementId;
            Integer old = achievements.get(key);
            achievements.put(key, (old == null ? 0 : old) + steps);
            System.out.println("Play Games player " + account.getId() + " achievement " + achievementId + " steps " + achievements.get(key));
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
