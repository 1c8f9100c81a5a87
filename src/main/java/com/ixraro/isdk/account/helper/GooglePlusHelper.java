/*
 * Wraps Google Sign-In and the Google Play Games achievement and leaderboard clients behind one
 * shared instance. login stores the caller's context and listener, then either reports an account
 * that is already signed in at once or starts the sign-in activity. The host Activity must forward
 * onActivityResult to handleActivityResult, which turns the returned account into a JSON entity
 * through LoginResult. mContext and mRequestListener carry state between these calls: logout
 * clears the listener so later results are dropped, and isSignIn, which guards every Games call,
 * reads mContext.
 */
package com.ixraro.isdk.account.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.ixraro.isdk.account.entity.GooglePlusAccountEntity;
import com.ixraro.isdk.core.listener.RequestListener;
import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.core.utils.LogUtil;
import com.ixraro.isdk.core.utils.NetWorkUtil;
import com.ixraro.isdk.core.utils.ResourcesUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GooglePlusHelper extends BaseHelper {
    private RequestListener<String> mRequestListener;
    private Context mContext;
    private boolean mIsResolving = false;
    private boolean mShouldResolve = false;
    private boolean mIsBind;
    /**
     * Created when the class loads, so getInstance normally just returns it.
     */
    private static GooglePlusHelper instance = new GooglePlusHelper();
    /**
     * Null until init or login builds it. logout only acts when it is set.
     */
    private GoogleSignInClient signInClient;

    private GooglePlusHelper() {
    }

    public static GooglePlusHelper getInstance() {
        if (instance == null) {
            synchronized (GooglePlusHelper.class) {
                if (instance == null) {
                    instance = new GooglePlusHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Requests email, account id, an ID token for the server client id read from app metadata, and
     * the Games lite scope. It also stores context, which isSignIn and later messages rely on.
     */
    public void init(Context context) {
        mContext = context;
        String clientId = AppInfoUtil.getMetaData("google.plus.server_client_id");
        signInClient = GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(clientId)
                .requestScopes(Games.SCOPE_GAMES_LITE)
                .build());
    }

    public void LoginResult(GoogleSignInAccount account) {
        LogUtil.d("onConnected:" + account);
        // No listener means no login is waiting, for example after logout cleared it, so the
        // account is ignored.
        if (mRequestListener == null) {
            return;
        }

        if (account == null) {
            mRequestListener.onFailed(99999, mContext.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
            return;
        }
        String oId = account.getId();
        String mail = account.getEmail();
        String name = account.getDisplayName();
        // accounts without a profile photo have no photo URL
        String photo = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
        // Both profile and token are filled with the ID token.
        String profile = account.getIdToken();
        String accessToken = account.getIdToken();

        GooglePlusAccountEntity entity = new GooglePlusAccountEntity();
        entity.setId(oId);
        entity.setName(name);
        entity.setPhoto(photo);
        entity.setProfile(profile);
        entity.setEmail(mail);
        entity.setToken(accessToken);
        LogUtil.d("onconnected call back");
        mRequestListener.onSuccess(0, entity.toJson());
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {


        LogUtil.d("handleActivityResult:" + requestCode + ":" + resultCode + ":" + intent);

        // 11001 is the code login uses to start sign-in. getResult throws ApiException when
        // sign-in did not succeed, and that exception's status code becomes the failure code.
        if (requestCode == 11001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {

                GoogleSignInAccount account = task.getResult(ApiException.class);

                LogUtil.d("google login success");
                LoginResult(account);
            } catch (ApiException e) {
                // 登录失败
                LogUtil.d("google login error:" + e.getStatusCode());
                if (mRequestListener != null) {
                    mRequestListener.onFailed(e.getStatusCode(), e.getMessage());
                }
            }
        }


        // These codes come from showLeaderboard and showAchievements. Only result code 10001 from
        // those screens leads to a sign-out and access revoke through logout, using the stored
        // mContext.
        if (requestCode == 11002 || requestCode == 11003) {
            LogUtil.d("leadboare or achievement logout:" + resultCode);
            if (resultCode == 10001) {
                logout(mContext, false);
            }
        }
    }

    public void login(Context context, boolean autoLogin, RequestListener<String> listener) {

        // The check comes before the listener is stored, so an offline failure goes straight to
        // this call's listener with code 90001.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        mContext = context;
        mRequestListener = listener;
        // A remembered account skips the sign-in screen and is reported synchronously through
        // LoginResult.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            LoginResult(account);
        } else {

            // Builds the client lazily when init was not called. context must be an Activity
            // because the sign-in intent is started through a cast.
            if (signInClient == null) {
                init(context);
            }

            Intent signInIntent = signInClient.getSignInIntent();
            ((Activity) context).startActivityForResult(signInIntent, 11001);
        }


    }

    /**
     * Starts sign-out and access revoke as two separate tasks, one right after the other. With a
     * context, their completion listeners are bound to that Activity; without one, the tasks run
     * unobserved. The listener is cleared even when no client exists, so a later sign-in result is
     * dropped by LoginResult.
     */
    public void logout(Context context, boolean autoLogout) {

        if (signInClient != null) {
            if (context != null) {
                signInClient.signOut()
                        .addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                LogUtil.d("logout success");
                            }
                        });
                signInClient.revokeAccess().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        LogUtil.d("clear accessToken success!");

                    }
                });
            } else {
                signInClient.signOut();
                signInClient.revokeAccess();
            }
        }
        mRequestListener = null;
    }


    /**
     * Returns true only if init or login stored a context and Google Sign-In still holds a last
     * signed-in account. Before either call it returns false.
     */
    public boolean isSignIn() {
        if (mContext != null) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
            if (account != null) {
                return true;
            }
        }
        return false;
    }

    public void getFriends(Context context, RequestListener<String> listener) {
        // Always fails with 99999. The message is looked up through mContext, so init or login
        // must have run first.
        listener.onFailed(99999, mContext.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
    }

    public void unlockAchievement(final Context context, String achievementId) {

        // This call and each Games call below do nothing when isSignIn is false. Each builds its
        // client from the caller's context and the last signed-in account.
        if (isSignIn()) {
            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).unlock(achievementId);
        }


    }

    public void incrementAchievement(final Context context, String achievementId, int step) {

        if (isSignIn()) {
            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).increment(achievementId, step);
        }

    }


    public void submitScore(final Context context, String leaderboardId, Long score) {
        if (isSignIn()) {
            // score is unboxed here, so it must not be null.
            Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context)).submitScore(leaderboardId, score.longValue());
        }
    }


    public void showAchievements(final Context context) {
        if (isSignIn()) {
            LogUtil.i("显示成就");
            // Code 11003 lets handleActivityResult react to how the achievements screen closes.
            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            LogUtil.i("显示成就成功");
                            ((Activity) context).startActivityForResult(intent, 11003);
                        }
                    });
        }
    }

    public void showLeaderboard(final Context context) {
        if (isSignIn()) {
            Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .getAllLeaderboardsIntent()
                    .addOnCompleteListener(new OnCompleteListener<Intent>() {
                        @Override
                        public void onComplete(@NonNull Task<Intent> task) {
                            // A failed intent task is ignored. On success the leaderboard screen
                            // starts with code 11002.
                            if (task.isSuccessful()) {
                                LogUtil.i("显示排行成功");
                                ((Activity) context).startActivityForResult(task.getResult(), 11002);
                            }
                        }
                    });
        }


    }

    public void onStop() {
    }


}
