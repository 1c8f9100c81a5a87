/*
 * Drives Facebook login, sharing, game requests and Graph reads through the Facebook SDK,
 * answering callers on a RequestListener: 0 with the result on success, 90001 when there is no
 * network, 90002 on cancel and 99999 on other errors. init builds the CallbackManager that the
 * login callback and the dialogs register on, so it has to run before the share, message and
 * request dialogs; login runs it when it is missing. A login answer goes from the SDK callback
 * into LoginResult, which reads /me, stores some profile fields in preferences and passes the JSON
 * on.
 */
package com.ixraro.isdk.account.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.ixraro.isdk.account.entity.FacebookInviteEntity;
import com.ixraro.isdk.core.listener.RequestListener;
import com.ixraro.isdk.core.utils.LogUtil;
import com.ixraro.isdk.core.utils.NetWorkUtil;
import com.ixraro.isdk.core.utils.ResourcesUtil;
import com.ixraro.isdk.core.utils.SPUtils;
import com.ixraro.isdk.game.ISDKPlatform;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Facebook 登陆、分享、邀请与好友
 * <p>
 * Singleton wrapping the Facebook SDK, the twin of GooglePlusHelper. The listener and context of
 * the last login are kept in fields, so only one login can be pending at a time. Every dialog
 * answers through the activity result, which must reach handleActivityResult.
 */
public class FacebookHelper extends BaseHelper {
    /* 用户取消 */
    private static final int CANCELLED = 90002;
    /**
     * The listener of the pending login; the login callback reads this field when it fires, so a
     * later login replaces it and logout or onDestroy clear it.
     */
    private RequestListener<String> mRequestListener;
    /**
     * Context of the last init or login, which LoginResult uses for its error string and the
     * preferences.
     */
    private Context mContext;
    /**
     * Created by init and null before it; the callbacks here register on it, so it must be the
     * manager that handleActivityResult forwards to.
     */
    private CallbackManager callbackManager;
    /**
     * Created when the class loads, so the locked branch in getInstance is not taken in the shown
     * code.
     */
    private static FacebookHelper instance = new FacebookHelper();

    private FacebookHelper() {
    }

    public static FacebookHelper getInstance() {
        if (instance == null) {
            synchronized (FacebookHelper.class) {
                if (instance == null) {
                    instance = new FacebookHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化: 注册登陆回调
     * <p>
     * The login answer reaches the pending listener: a cancel as 90002, an error as 99999.
     */
    public void init(Context context) {
        // Calling init again swaps in a new CallbackManager, so dialogs registered on the old one
        // no longer get results through handleActivityResult.
        mContext = context;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                LogUtil.d("facebook login success");
                // Success goes through LoginResult, which answers the listener that is pending at
                // that moment.
                LoginResult(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                LogUtil.d("facebook login cancel");
                if (mRequestListener != null) {
                    mRequestListener.onFailed(CANCELLED, "facebook login cancelled");
                }
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.e(error);
                if (mRequestListener != null) {
                    mRequestListener.onFailed(99999, error.getMessage());
                }
            }
        });
    }

    /**
     * 读取登陆用户信息
     * <p>
     * Reads the signed-in user's profile, keeps email, gender and age_range in the FBINFOSP
     * preferences (the bind log reads them) and hands {"id","name","email",...,"token"} to the
     * pending listener. Without a pending listener the result is dropped.
     */
    public void LoginResult(final AccessToken token) {
        // Read once here, so a logout or onDestroy after the request starts does not stop this
        // answer.
        final RequestListener<String> listener = mRequestListener;
        if (listener == null) {
            return;
        }
        GraphRequest.newGraphPathRequest(token, "/me", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject me = response.getJSONObject();
                // A failed request gives no JSON object, which is reported as 99999 with the
                // generic error string.
                if (me == null) {
                    listener.onFailed(99999, mContext.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    return;
                }
                // optString yields "" for a missing field, so all three keys are written even when
                // the profile lacks them.
                Map<String, Object> info = new HashMap<String, Object>();
                info.put("email", me.optString("email"));
                info.put("gender", me.optString("gender"));
                info.put("age_range", me.optString("age_range"));
                SPUtils.saveSP(mContext, ISDKPlatform.PROTOCOL_FACEBOOK_INFO_SP, info);
                try {
                    // The token is added to the same object; if put fails, the profile still goes
                    // out as a success, without the token.
                    me.put("token", token.getToken());
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
                listener.onSuccess(0, me.toString());
            }
        }).executeAsync();
    }

    /**
     * 登陆
     * <p>
     * autoLogin is not used. A current session completes without any UI; otherwise the login
     * screen is started and answers through handleActivityResult.
     */
    public void login(Context context, boolean autoLogin, RequestListener<String> listener) {
        // Checked before the listener is stored, so a network failure leaves any earlier pending
        // listener in place.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        if (callbackManager == null) {
            init(context);
        }
        mContext = context;
        // Replaces any earlier pending listener, which then gets no answer from the login
        // callback.
        mRequestListener = listener;
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A token the SDK already holds skips the login screen, and the profile is read with it
        // straight away.
        if (token != null) {
            LoginResult(token);
        } else {
            // context must be an Activity here; the answer arrives through handleActivityResult
            // and the callback registered in init.
            LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "email", "user_friends"));
        }
    }

    /**
     * 注销, 并丢弃等待中的登陆 listener. autoLogout is not used.
     */
    public void logout(Context context, boolean autoLogout) {
        // Clearing the listener drops the answer of a login screen that is still open; a profile
        // read already started keeps its own copy.
        LoginManager.getInstance().logOut();
        mRequestListener = null;
    }

    public boolean isSignIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * @return 当前 access token, 未登陆时为 ""
     */
    public String getToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? "" : token.getToken();
    }

    /**
     * 分享: 有图片流时分享图片, 否则分享链接(标题、描述、URL、图片URL). 成功返回 post id.
     */
    public void share(Context context, Bundle bundle, InputStream stream, RequestListener<String> listener) {
        // context must be an Activity; the callback sits on the shared CallbackManager, so the
        // result comes back only through handleActivityResult.
        ShareDialog dialog = new ShareDialog((Activity) context);
        dialog.registerCallback(callbackManager, shareCallback(listener));
        // The stream is decoded here but not closed, and the title entry of the bundle becomes the
        // photo caption.
        if (stream != null) {
            dialog.show(new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder()
                    .setBitmap(BitmapFactory.decodeStream(stream))
                    .setCaption(bundle.getString(ISDKPlatform.PROTOCOL_SHARE_CONTENT_TITLE)).build()).build());
        } else {
            // Missing URL entries default to "", which Uri.parse turns into an empty Uri rather
            // than null.
            dialog.show(new ShareLinkContent.Builder()
                    .setContentTitle(bundle.getString(ISDKPlatform.PROTOCOL_SHARE_CONTENT_TITLE))
                    .setContentDescription(bundle.getString(ISDKPlatform.PROTOCOL_SHARE_CONTENT_DESCRIPTION))
                    .setContentUrl(Uri.parse(bundle.getString(ISDKPlatform.PROTOCOL_SHARE_CONTENT_URL, "")))
                    .setImageUrl(Uri.parse(bundle.getString(ISDKPlatform.PROTOCOL_SHARE_IMAGE_URL, ""))).build());
        }
    }

    /**
     * 通过 Messenger app 发送消息, 没有结果回调
     */
    public void messageShareWithApp(Context context, String title, Uri message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.orca");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The message Uri is sent as plain text; String.valueOf turns a null Uri into "null".
        intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(message));
        context.startActivity(intent);
    }

    /**
     * 通过 Messenger 对话框发送链接, 结果经 listener 返回
     */
    public void messageShareWithUrl(Context context, Uri content, RequestListener<String> listener) {
        // context must be an Activity; the result reaches the listener through
        // handleActivityResult.
        MessageDialog dialog = new MessageDialog((Activity) context);
        dialog.registerCallback(callbackManager, shareCallback(listener));
        dialog.show(new ShareLinkContent.Builder().setContentUrl(content).build());
    }

    /**
     * Shared by the share and message dialogs: success gives the post id, cancel gives 90002, and
     * errors give 99999 with the SDK message.
     */
    private FacebookCallback<Sharer.Result> shareCallback(final RequestListener<String> listener) {
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                listener.onSuccess(0, result.getPostId());
            }

            @Override
            public void onCancel() {
                listener.onFailed(CANCELLED, "facebook share cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFailed(99999, error.getMessage());
            }
        };
    }

    /**
     * 邀请好友: 以邀请消息发出 game request
     */
    public void invite(Context context, Bundle bundle, RequestListener<FacebookInviteEntity> listener) {
        // Uses the invite message entry as the request text and sets no action type.
        request(context, new GameRequestContent.Builder()
                .setTitle(bundle.getString(ISDKPlatform.PROTOCOL_SHARE_CONTENT_TITLE))
                .setMessage(bundle.getString(ISDKPlatform.PROTOCOL_INVITE_MESSAGE)).build(), listener);
    }

    /**
     * 邀请朋友玩游戏(求助): ASKFOR 类型的 game request
     */
    public void inviteGame(Context context, Bundle bundle, RequestListener<FacebookInviteEntity> listener) {
        // Differs from invite only in taking the description entry as the text and setting the
        // ASKFOR action type.
        request(context, new GameRequestContent.Builder()
                .setTitle(bundle.getString(ISDKPlatform.PROTOCOL_SHARE_CONTENT_TITLE))
                .setMessage(bundle.getString(ISDKPlatform.PROTOCOL_SHARE_CONTENT_DESCRIPTION))
                .setActionType(GameRequestContent.ActionType.ASKFOR).build(), listener);
    }

    /**
     * The user picks the friends in the request dialog; the result is the request id and the
     * picked friends' ids.
     */
    private void request(Context context, GameRequestContent content, final RequestListener<FacebookInviteEntity> listener) {
        // context must be an Activity; the result comes back through handleActivityResult.
        GameRequestDialog dialog = new GameRequestDialog((Activity) context);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                FacebookInviteEntity entity = new FacebookInviteEntity();
                entity.setRequestId(result.getRequestId());
                // The recipient ids are appended to the entity's own list, which starts empty.
                entity.getFriendsIdList().addAll(result.getRequestRecipients());
                listener.onSuccess(0, entity);
            }

            @Override
            public void onCancel() {
                listener.onFailed(CANCELLED, "facebook invite cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFailed(99999, error.getMessage());
            }
        });
        dialog.show(content);
    }

    /**
     * 好友列表(JSON 数组 [{"id","name"}])
     */
    public void getFriends(Context context, RequestListener<String> listener) {
        // These three methods each read one edge of /me through graph, so they share its checks
        // and its answer shape.
        graph(context, "/me/friends", listener);
    }

    /**
     * 可邀请的好友(还没有玩游戏的好友)
     */
    public void getInvitableFriends(Context context, RequestListener<String> listener) {
        graph(context, "/me/invitable_friends", listener);
    }

    /**
     * 收到的邀请数据(game requests)
     */
    public void getAppRequests(Context context, RequestListener<String> listener) {
        graph(context, "/me/apprequests", listener);
    }

    /**
     * Asks the Graph API for an edge of the signed-in user and hands on its "data" array. Without
     * a session it fails at once with 99999.
     */
    private void graph(final Context context, String path, final RequestListener<String> listener) {
        // A missing network and a missing session both fail here, before any request is sent.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Uses the SDK's current token, the same one isSignIn reads.
        if (token == null) {
            listener.onFailed(99999, "facebook is not logged in");
            return;
        }
        GraphRequest.newGraphPathRequest(token, path, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                if (object == null) {
                    listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                } else {
                    // Only the "data" array is passed on; the other members of the reply are
                    // dropped.
                    listener.onSuccess(0, object.optJSONArray("data").toString());
                }
            }
        }).executeAsync();
    }

    /**
     * Must be called from the host activity's onActivityResult for login and the dialogs here to
     * answer; before init it does nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("facebook handleActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts app event logging in the Facebook SDK; onPause is its counterpart.
     */
    public void onResume(Context context) {
        AppEventsLogger.activateApp(context);
    }

    public void onPause(Context context) {
        AppEventsLogger.deactivateApp(context);
    }

    /**
     * 丢弃等待中的登陆 listener, 之后的登陆结果不再返回
     */
    public void onDestroy(Context context) {
        mRequestListener = null;
    }
}
