package com.ixraro.isdk.account.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixraro.isdk.account.entity.FacebookInviteEntity;
import com.ixraro.isdk.account.helper.GuestHelper;
import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.core.listener.RequestListener;
import com.ixraro.isdk.core.utils.AppInfoUtil;

import java.io.InputStream;

public class AccountManager {
    private static AccountManager instance = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public void initFacebook(Context context) {
    }

    public void initGooglePlus(Context context) {
    }

    /**
     * 游客注册: 用设备 id 注册, 返回服务器的 {"uid","token"}
     *
     * @param context  context
     * @param callback callback
     */
    public void regist(Context context, final ISDKCallback<String> callback) {
        GuestHelper.getInstance().getDeviceID(context, AppInfoUtil.getChannelID(), new RequestListener<String>() {
            @Override
            public void onSuccess(int statusCode, String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int statusCode, String message) {
                callback.onError(new ISDKException(statusCode, message));
            }
        });
    }

    public void getFacebookToken(Context context, ISDKCallback callback) {
    }

    public void messageShareWithApp(Context context, String title, Uri message) {
    }

    public void messageShareWithUrl(Context context, Uri content, ISDKCallback<String> callback) {
    }

    public void logoutWithFacebook(Context context, boolean autoLogout) {
    }

    public void logoutWithGooglePlus(Context context, boolean autoLogout) {
    }

    public void bindWithFacebook(Context context, Bundle bundle, ISDKCallback<String> callback) {
    }

    public void bindWithGooglePlus(Context context, Bundle bundle, ISDKCallback<String> callback) {
    }

    public void unbindAccount(Context context, Bundle bundle, ISDKCallback<String> callback) {
    }

    public void getOpenId(Context context, String uid, String token, String platform, ISDKCallback<String> callback) {
    }

    public void switchAccountWithFacebook(Context context, Bundle bundle, ISDKCallback<String> callback) {
    }

    public void switchAccountWithGooglePlus(Context context, Bundle bundle, ISDKCallback<String> callback) {
    }

    public void shareWithFacebook(Context context, Bundle bundle, InputStream stream, ISDKCallback<String> callback) {
    }

    public void inviteWithFacebook(Context context, Bundle bundle, ISDKCallback<FacebookInviteEntity> callback) {
    }

    public void inviteGameWithFacebook(Context context, Bundle bundle, ISDKCallback<FacebookInviteEntity> callback) {
    }

    public boolean isGooglePlusConnected() {
        return false;
    }

    public boolean isFacebookConnected() {
        return false;
    }

    public void loginWithGooglePlus(Context context, boolean autoLogin, ISDKCallback<String> callback) {
    }

    public void showLeaderboard(Context context) {
    }

    public void showAchievements(Context context) {
    }

    public void submitScore(Context context, String leaderboardId, Long score) {
    }

    public void unlockAchievement(Context context, String achievementId) {
    }

    public void incrementAchievement(Context context, String achievementId, int step) {
    }

    public void getFacebookFriends(Context context, ISDKCallback<String> callback) {
    }

    public void getFriendsWithFacebookLogin(Context context, ISDKCallback<String> callback) {
    }

    public void getInvitedFriends(Context context, Bundle bundle, ISDKCallback<String> callback) {
    }

    public void getInvitedData(Context context, ISDKCallback<String> callback) {
    }

    public void getGooglePlusFriends(Context context, ISDKCallback<String> callback) {
    }

    public void getFriendsWithGoogleLogin(Context context, ISDKCallback<String> callback) {
    }

    public void handleFacebookOnResume(Context context) {
    }

    public void handleFacebookOnPause(Context context) {
    }

    public void handleFacebookOnDestroy(Context context) {
    }

    public void handleFacebookOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void handleGooglePlusOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void handleGooglePlusOnStop(Context context) {
    }
}
