/*
 * Routes the SDK's account features to the Facebook and Google helpers, the guest helper and the
 * account service. Flows that need a login call a helper's login first, and on success either read
 * data from the helper, bind the returned account to a game uid, or switch to the uid that owns
 * it. Bind, unbind, open-id and switch requests all go through post, which checks connectivity,
 * sends JSON to the account URL and splits replies by their status field. Results reach callers
 * through adapt or inline listeners that wrap failures as ISDKException, and a JSON error raised
 * locally is reported with code 99999.
 */
package com.ixraro.isdk.account.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixraro.isdk.account.constant.AccountConstants;
import com.ixraro.isdk.account.constant.PlatformConstants;
import com.ixraro.isdk.account.constant.URLConstants;
import com.ixraro.isdk.account.entity.BindEntity;
import com.ixraro.isdk.account.entity.FacebookInviteEntity;
import com.ixraro.isdk.account.helper.BaseHelper;
import com.ixraro.isdk.account.helper.FacebookHelper;
import com.ixraro.isdk.account.helper.GooglePlusHelper;
import com.ixraro.isdk.account.helper.GuestHelper;
import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.core.listener.RequestListener;
import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.core.utils.HttpUtil;
import com.ixraro.isdk.core.utils.LogUtil;
import com.ixraro.isdk.core.utils.NetWorkUtil;
import com.ixraro.isdk.core.utils.ResourcesUtil;
import com.ixraro.isdk.core.utils.SPUtils;
import com.ixraro.isdk.core.utils.SystemUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * 账号管理: 游客注册, Google/Facebook 的登陆、绑定、解绑、切换账号, Facebook 社交与 Play Games
 * <p>
 * Singleton behind ISDKPlatform's account calls. It drives GooglePlusHelper and FacebookHelper
 * and the account service, and hands every RequestListener result on to the caller's ISDKCallback,
 * a failure as ISDKException with the listener's code and message.
 */
public class AccountManager {
    /**
     * Created when the class loads, so getInstance normally returns this object without entering
     * the synchronized block.
     */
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
        FacebookHelper.getInstance().init(context);
    }

    public void initGooglePlus(Context context) {
        GooglePlusHelper.getInstance().init(context);
    }

    /**
     * 游客注册: 用设备 id 注册, 返回服务器的 {"uid","token"}
     *
     * @param context  context
     * @param callback callback
     */
    public void regist(Context context, final ISDKCallback<String> callback) {
        // The guest helper gets the channel id and reports through adapt, so its status code is
        // dropped on success and becomes the ISDKException code on failure.
        GuestHelper.getInstance().getDeviceID(context, AppInfoUtil.getChannelID(), adapt(callback));
    }

    /**
     * Facebook access token(未登陆时先登陆)
     *
     * @param context  context
     * @param callback callback
     */
    public void getFacebookToken(Context context, final ISDKCallback callback) {
        // The login result is ignored; once login succeeds the token is read from the helper, so
        // the callback gets whatever getToken returns rather than the login JSON.
        FacebookHelper.getInstance().login(context, false, new RequestListener<String>() {
            @Override
            public void onSuccess(int statusCode, String result) {
                callback.onSuccess(FacebookHelper.getInstance().getToken());
            }

            @Override
            public void onFailed(int statusCode, String message) {
                callback.onError(new ISDKException(statusCode, message));
            }
        });
    }

    public void messageShareWithApp(Context context, String title, Uri message) {
        FacebookHelper.getInstance().messageShareWithApp(context, title, message);
    }

    public void messageShareWithUrl(Context context, Uri content, ISDKCallback<String> callback) {
        // Passed through adapt, so the helper's failure code and message reach the caller as an
        // ISDKException.
        FacebookHelper.getInstance().messageShareWithUrl(context, content, adapt(callback));
    }

    public void logoutWithFacebook(Context context, boolean autoLogout) {
        FacebookHelper.getInstance().logout(context, autoLogout);
    }

    public void logoutWithGooglePlus(Context context, boolean autoLogout) {
        GooglePlusHelper.getInstance().logout(context, autoLogout);
    }

    /**
     * 绑定 Facebook: 登陆后把账号绑定到 bundle 的 uid, 返回服务器的 {"oid","name"}
     *
     * @param context  context
     * @param bundle   bundle (ISDKPlatform.PROTOCOL_USER_ID)
     * @param callback callback
     */
    public void bindWithFacebook(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // Login has to succeed first because bind needs its result JSON (the id and name); a login
        // failure ends the flow with the helper's code and message, and nothing is posted.
        FacebookHelper.getInstance().login(context, false, new RequestListener<String>() {
            @Override
            public void onSuccess(int statusCode, String result) {
                bind(context, FacebookHelper.getInstance(), PlatformConstants.PLATFORM_FACEBOOK, bundle, result, callback);
            }

            @Override
            public void onFailed(int statusCode, String message) {
                callback.onError(new ISDKException(statusCode, message));
            }
        });
    }

    /**
     * 绑定 Google: 同 bindWithFacebook
     */
    public void bindWithGooglePlus(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // Same order as the Facebook bind, with the Google helper's login JSON handed to bind.
        GooglePlusHelper.getInstance().login(context, false, new RequestListener<String>() {
            @Override
            public void onSuccess(int statusCode, String result) {
                bind(context, GooglePlusHelper.getInstance(), PlatformConstants.PLATFORM_GOOGLE_PLUS, bundle, result, callback);
            }

            @Override
            public void onFailed(int statusCode, String message) {
                callback.onError(new ISDKException(statusCode, message));
            }
        });
    }

    /**
     * 解绑: bundle 的 uid、平台与 oid; 服务器成功后上报解绑信息
     *
     * @param context  context
     * @param bundle   bundle
     * @param callback callback
     */
    public void unbindAccount(final Context context, Bundle bundle, final ISDKCallback<String> callback) {
        // A missing platform gives null, and helper() then picks the Google helper, since only an
        // exact Facebook match selects Facebook.
        String platform = bundle.getString(PlatformConstants.PLATFORM);
        final BaseHelper helper = helper(platform);
        // Built before the request so that the same device id, platform and oid are sent to
        // sendUnBindInfo once the server confirms.
        final BindEntity entity = entity(context, platform, bundle.getString(AccountConstants.ACCOUNT_OID));
        try {
            JSONObject json = new JSONObject();
            json.put("uid", bundle.getString(AccountConstants.ACCOUNT_UID));
            // The token comes from shared preferences, not from the bundle, so it is whatever
            // SPUtils holds at this moment.
            json.put("token", SPUtils.getTokenSP(context));
            json.put("platform", platform);
            json.put("open_oid", entity.getOpenOid());
            post(context, helper, URLConstants.UNBIND_ACCOUNT, json, new RequestListener<String>() {
                @Override
                public void onSuccess(int statusCode, String result) {
                    // Unbind info is sent only after a status-0 reply, and before the caller is
                    // told of success.
                    helper.sendUnBindInfo(context, AppInfoUtil.getChannelID(), entity);
                    callback.onSuccess(result);
                }

                @Override
                public void onFailed(int statusCode, String message) {
                    callback.onError(new ISDKException(statusCode, message));
                }
            });
        } catch (JSONException e) {
            // Only a failure while building the request JSON lands here; request failures arrive
            // through onFailed above.
            callback.onError(new ISDKException(99999, e.getMessage()));
        }
    }

    /**
     * 查询 uid 在该平台绑定的 oid
     *
     * @param context  context
     * @param uid      uid
     * @param token    token
     * @param platform platform
     * @param callback onSuccess 返回 oid
     */
    public void getOpenId(Context context, String uid, String token, String platform, final ISDKCallback<String> callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("token", token);
            json.put("platform", platform);
            // The helper chosen by platform matters only when an error body comes back, since post
            // hands that body to helper.onFailed.
            post(context, helper(platform), URLConstants.GET_OPEN_ID, json, new RequestListener<String>() {
                @Override
                public void onSuccess(int statusCode, String result) {
                    try {
                        // The success body is the whole reply; the value under ACCOUNT_OID is
                        // taken from it, and if that key is missing getString throws and the
                        // caller gets 99999.
                        callback.onSuccess(new JSONObject(result).getString(AccountConstants.ACCOUNT_OID));
                    } catch (JSONException e) {
                        callback.onError(new ISDKException(99999, e.getMessage()));
                    }
                }

                @Override
                public void onFailed(int statusCode, String message) {
                    callback.onError(new ISDKException(statusCode, message));
                }
            });
        } catch (JSONException e) {
            callback.onError(new ISDKException(99999, e.getMessage()));
        }
    }

    /**
     * 切换到 Facebook 账号所属的游戏账号, 返回 {"uid","token"}. facebook_bind_flag 为 false 时先注销,
     * 重新登陆; 为 true 时沿用当前 Facebook 登陆.
     *
     * @param context  context
     * @param bundle   bundle
     * @param callback callback
     */
    public void switchAccountWithFacebook(final Context context, Bundle bundle, final ISDKCallback<String> callback) {
        // getBoolean returns false when the key is absent, so a bundle without facebook_bind_flag
        // also logs out first, making the login below start fresh instead of reusing the current
        // session.
        if (!bundle.getBoolean("facebook_bind_flag")) {
            FacebookHelper.getInstance().logout(context, false);
        }
        // The login JSON is passed to switchTo, which reads its id as the oid.
        FacebookHelper.getInstance().login(context, false, new RequestListener<String>() {
            @Override
            public void onSuccess(int statusCode, String result) {
                switchTo(context, FacebookHelper.getInstance(), PlatformConstants.PLATFORM_FACEBOOK, result, callback);
            }

            @Override
            public void onFailed(int statusCode, String message) {
                callback.onError(new ISDKException(statusCode, message));
            }
        });
    }

    /**
     * 切换到 Google 账号所属的游戏账号, 返回 {"uid","token"}
     */
    public void switchAccountWithGooglePlus(final Context context, Bundle bundle, final ISDKCallback<String> callback) {
        // No logout step here, so an existing Google sign-in is reused; the bundle is not read.
        GooglePlusHelper.getInstance().login(context, false, new RequestListener<String>() {
            @Override
            public void onSuccess(int statusCode, String result) {
                switchTo(context, GooglePlusHelper.getInstance(), PlatformConstants.PLATFORM_GOOGLE_PLUS, result, callback);
            }

            @Override
            public void onFailed(int statusCode, String message) {
                callback.onError(new ISDKException(statusCode, message));
            }
        });
    }

    public void shareWithFacebook(Context context, Bundle bundle, InputStream stream, ISDKCallback<String> callback) {
        FacebookHelper.getInstance().share(context, bundle, stream, adapt(callback));
    }

    public void inviteWithFacebook(Context context, Bundle bundle, ISDKCallback<FacebookInviteEntity> callback) {
        // The generic adapt keeps the FacebookInviteEntity type through to the caller's callback.
        FacebookHelper.getInstance().invite(context, bundle, adapt(callback));
    }

    public void inviteGameWithFacebook(Context context, Bundle bundle, ISDKCallback<FacebookInviteEntity> callback) {
        FacebookHelper.getInstance().inviteGame(context, bundle, adapt(callback));
    }

    public boolean isGooglePlusConnected() {
        return GooglePlusHelper.getInstance().isSignIn();
    }

    public boolean isFacebookConnected() {
        return FacebookHelper.getInstance().isSignIn();
    }

    /**
     * Google 登陆, 返回 GooglePlusAccountEntity 的 JSON
     */
    public void loginWithGooglePlus(Context context, boolean autoLogin, ISDKCallback<String> callback) {
        // autoLogin is passed through unchanged; the helper's login JSON is delivered as the
        // result.
        GooglePlusHelper.getInstance().login(context, autoLogin, adapt(callback));
    }

    public void showLeaderboard(Context context) {
        GooglePlusHelper.getInstance().showLeaderboard(context);
    }

    public void showAchievements(Context context) {
        GooglePlusHelper.getInstance().showAchievements(context);
    }

    public void submitScore(Context context, String leaderboardId, Long score) {
        // The boxed score is passed as given.
        GooglePlusHelper.getInstance().submitScore(context, leaderboardId, score);
    }

    public void unlockAchievement(Context context, String achievementId) {
        GooglePlusHelper.getInstance().unlockAchievement(context, achievementId);
    }

    public void incrementAchievement(Context context, String achievementId, int step) {
        GooglePlusHelper.getInstance().incrementAchievement(context, achievementId, step);
    }

    /**
     * Facebook 好友 JSON, 需已登陆
     */
    public void getFacebookFriends(Context context, ISDKCallback<String> callback) {
        // Unlike getFriendsWithFacebookLogin, no login is tried, so the helper gets the request
        // even when no one is signed in.
        FacebookHelper.getInstance().getFriends(context, adapt(callback));
    }

    /**
     * Facebook 好友 JSON, 未登陆时先登陆
     */
    public void getFriendsWithFacebookLogin(final Context context, final ISDKCallback<String> callback) {
        // Login first, then the friend list is fetched; the login JSON itself is discarded.
        FacebookHelper.getInstance().login(context, false, new RequestListener<String>() {
            @Override
            public void onSuccess(int statusCode, String result) {
                FacebookHelper.getInstance().getFriends(context, adapt(callback));
            }

            @Override
            public void onFailed(int statusCode, String message) {
                callback.onError(new ISDKException(statusCode, message));
            }
        });
    }

    /**
     * 可邀请的 Facebook 好友 JSON
     */
    public void getInvitedFriends(Context context, Bundle bundle, ISDKCallback<String> callback) {
        // The bundle is not read; only the context and callback reach the helper.
        FacebookHelper.getInstance().getInvitableFriends(context, adapt(callback));
    }

    /**
     * 收到的 Facebook 邀请 JSON
     */
    public void getInvitedData(Context context, ISDKCallback<String> callback) {
        FacebookHelper.getInstance().getAppRequests(context, adapt(callback));
    }

    public void getGooglePlusFriends(Context context, ISDKCallback<String> callback) {
        GooglePlusHelper.getInstance().getFriends(context, adapt(callback));
    }

    public void getFriendsWithGoogleLogin(final Context context, final ISDKCallback<String> callback) {
        // Google counterpart of getFriendsWithFacebookLogin: login, then friends, with a login
        // failure ending the flow.
        GooglePlusHelper.getInstance().login(context, false, new RequestListener<String>() {
            @Override
            public void onSuccess(int statusCode, String result) {
                GooglePlusHelper.getInstance().getFriends(context, adapt(callback));
            }

            @Override
            public void onFailed(int statusCode, String message) {
                callback.onError(new ISDKException(statusCode, message));
            }
        });
    }

    public void handleFacebookOnResume(Context context) {
        FacebookHelper.getInstance().onResume(context);
    }

    public void handleFacebookOnPause(Context context) {
        FacebookHelper.getInstance().onPause(context);
    }

    public void handleFacebookOnDestroy(Context context) {
        FacebookHelper.getInstance().onDestroy(context);
    }

    public void handleFacebookOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The context is not forwarded; only the request code, result code and Intent reach the
        // helper.
        FacebookHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    public void handleGooglePlusOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        GooglePlusHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    public void handleGooglePlusOnStop(Context context) {
        // The context is not forwarded to the helper.
        GooglePlusHelper.getInstance().onStop();
    }

    /**
     * 绑定: 把登陆得到的账号(JSON 的 id、name)绑定到 bundle 的 uid, 成功后上报绑定信息
     */
    private void bind(final Context context, final BaseHelper helper, String platform, Bundle bundle, String account,
                      final ISDKCallback<String> callback) {
        try {
            // The account string is the helper's login JSON; id is required, so a missing id
            // throws and ends in 99999 before any request, while name falls back to an empty
            // string through optString.
            JSONObject user = new JSONObject(account);
            final BindEntity entity = entity(context, platform, user.getString("id"));
            JSONObject json = new JSONObject();
            json.put("uid", bundle.getString(AccountConstants.ACCOUNT_UID));
            json.put("token", SPUtils.getTokenSP(context));
            json.put("platform", platform);
            json.put("open_oid", entity.getOpenOid());
            json.put("name", user.optString("name"));
            post(context, helper, URLConstants.BIND_ACCOUNT, json, new RequestListener<String>() {
                @Override
                public void onSuccess(int statusCode, String result) {
                    // Bind info is reported only after a status-0 reply, using the entity built
                    // before the request.
                    helper.sendBindInfo(context, AppInfoUtil.getChannelID(), entity);
                    callback.onSuccess(result);
                }

                @Override
                public void onFailed(int statusCode, String message) {
                    callback.onError(new ISDKException(statusCode, message));
                }
            });
        } catch (JSONException e) {
            callback.onError(new ISDKException(99999, e.getMessage()));
        }
    }

    /**
     * 切换: 先查 oid 所属的主账号(getCnMasterWithOid), 再向服务器换取该账号的 uid 与 token;
     * 没有主账号时服务器新建一个.
     */
    private void switchTo(final Context context, final BaseHelper helper, final String platform, String account,
                          final ISDKCallback<String> callback) {
        // Final so the anonymous callback below can use it; a login JSON without id stops the
        // switch here with 99999.
        final String oid;
        try {
            oid = new JSONObject(account).getString("id");
        } catch (JSONException e) {
            callback.onError(new ISDKException(99999, e.getMessage()));
            return;
        }
        // The helper replies with a JSON array of owner records; its errors pass to the caller
        // unchanged, keeping their own codes.
        helper.getCnMasterWithOid(context, platform, oid, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray masters = new JSONArray(result);
                    JSONObject json = new JSONObject();
                    json.put("platform", platform);
                    json.put("open_oid", oid);
                    // Only the first record is used. Example: [{"uid":"42"}] sends uid 42 (if
                    // ACCOUNT_UID is that key), while [] sends an empty uid.
                    json.put("uid", masters.length() > 0 ? masters.getJSONObject(0).getString(AccountConstants.ACCOUNT_UID) : "");
                    json.put("device_id", SystemUtils.getDeviceId(context));
                    // adapt passes the whole status-0 body to the caller, so the caller parses the
                    // uid and token out of it.
                    post(context, helper, URLConstants.SWITCH_ACCOUNT, json, adapt(callback));
                } catch (JSONException e) {
                    callback.onError(new ISDKException(99999, e.getMessage()));
                }
            }

            @Override
            public void onError(ISDKException exception) {
                callback.onError(exception);
            }
        });
    }

    /**
     * Every entity carries this device's id plus the given platform and oid; bind and unbind each
     * build one before posting and reuse it after success.
     */
    private BindEntity entity(Context context, String platform, String oid) {
        BindEntity entity = new BindEntity();
        entity.setDeviceId(SystemUtils.getDeviceId(context));
        entity.setOpenOid(oid);
        entity.setPlatform(platform);
        return entity;
    }

    /**
     * Any value other than an exact PLATFORM_FACEBOOK, including null or an unknown name, maps to
     * the Google helper.
     */
    private BaseHelper helper(String platform) {
        if (PlatformConstants.PLATFORM_FACEBOOK.equals(platform)) {
            return FacebookHelper.getInstance();
        }
        return GooglePlusHelper.getInstance();
    }

    /**
     * 账号服务请求
     * <p>
     * Posts to the account service. A body with status 0 goes to onSuccess whole; another status
     * goes to onFailed with that status and the body (Unity's ShowError reads the status from it);
     * an error response is parsed by BaseHelper.onFailed. Offline fails at once with 90001.
     */
    private void post(final Context context, final BaseHelper helper, String path, JSONObject json, final RequestListener<String> listener) {
        // Checked before any request; the listener is then called before post returns, on the
        // caller's thread.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        // The URL is the account base plus the path, e.g. base + URLConstants.BIND_ACCOUNT; the
        // channel id goes to HttpUtil with the JSON body.
        HttpUtil.post(context, AppInfoUtil.getUrlAccount() + path, AppInfoUtil.getChannelID(), json, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body becomes an empty string, which then fails JSON parsing below and
                // ends in 99999.
                String content = responseBody == null ? "" : new String(responseBody);
                LogUtil.d("onSuccess:content:" + content);
                int status;
                try {
                    // The body must be a JSON object with an int status; a body without one throws
                    // and is reported as 99999 with the parser's message.
                    status = new JSONObject(content).getInt("status");
                } catch (JSONException e) {
                    listener.onFailed(99999, e.getMessage());
                    return;
                }
                // Example: {"status":0,"uid":"7"} goes whole to onSuccess with code 0, while
                // {"status":3} goes to onFailed with code 3 and the raw body as the message.
                if (status == 0) {
                    listener.onSuccess(0, content);
                } else {
                    listener.onFailed(status, content);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // With a body, the helper turns it into a code and message; without one, the
                // Throwable is logged and a localized unknown-error text is sent with 99999.
                if (responseBody != null) {
                    helper.onFailed(context, statusCode, new String(responseBody), listener);
                } else {
                    LogUtil.e(error);
                    listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                }
            }
        });
    }

    /**
     * RequestListener 的结果转给 ISDKCallback, 失败为 ISDKException(code, message)
     */
    private static <T> RequestListener<T> adapt(final ISDKCallback<T> callback) {
        // The success status code is dropped, since ISDKCallback.onSuccess takes only the result.
        return new RequestListener<T>() {
            @Override
            public void onSuccess(int statusCode, T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int statusCode, String message) {
                callback.onError(new ISDKException(statusCode, message));
            }
        };
    }
}
