/*
 * Gives a game one object to call for setup, login tokens, account binding and switching, Facebook
 * sharing and invites, Google Play purchases, Google Play Games scores and achievements, rating,
 * permissions and activity lifecycle events. Most methods hand the call straight to an account,
 * payment, analytics, push, banner, permission or system helper singleton. The methods with logic
 * wrap the helper's callback: they write an analytics log line and, where relevant, update the
 * stored token, uid or bind flag in shared preferences before the caller's callback runs. init
 * starts analytics (MBI) setup and payment setup together. Shared instance fields let whichever of
 * the two reports second run a new-version check and then answer the caller. The lifecycle
 * forwards do nothing until init has set its flag, except permission results, which are always
 * forwarded.
 */
package com.ixraro.isdk.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixraro.isdk.account.constant.AccountConstants;
import com.ixraro.isdk.account.constant.PlatformConstants;
import com.ixraro.isdk.account.entity.FacebookInviteEntity;
import com.ixraro.isdk.account.manager.AccountManager;
import com.ixraro.isdk.account.manager.ServerListManager;
import com.ixraro.isdk.banner.manager.BannerManager;
import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.callback.ISDKMsgCallback;
import com.ixraro.isdk.core.callback.ISDKStringCallback;
import com.ixraro.isdk.core.callback.PermissionCallback;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.core.utils.CheckUtil;
import com.ixraro.isdk.core.utils.LogUtil;
import com.ixraro.isdk.core.utils.ResourcesUtil;
import com.ixraro.isdk.core.utils.SPUtils;
import com.ixraro.isdk.core.utils.SystemUtils;
import com.ixraro.isdk.gcm.manager.GcmManager;
import com.ixraro.isdk.mbi.callback.MBICallBack;
import com.ixraro.isdk.mbi.manager.MBILogManager;
import com.ixraro.isdk.mbi.manager.MBIServiceManager;
import com.ixraro.isdk.pay.entiy.PayEntity;
import com.ixraro.isdk.pay.manager.PayManager;
import com.ixraro.isdk.permission.manager.ISDKPermissionManager;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared facade. The PROTOCOL_ constants are the Bundle keys and values callers use to pass
 * arguments. Release types are numbered production 0, alpha 1 and beta 2, which is not their
 * declaration order. The instance fields carry init state: isInit gates the lifecycle forwards and
 * is set at the end of init before either async step has finished. The other flags plus
 * callbackString and callbackException let the async step that finishes second do the reporting.
 */
public class ISDKPlatform {


    /* 登陆平台 */
    public static final String PROTOCOL_ACCOUNT_TYPE = PlatformConstants.PLATFORM;
    /* facebook */
    public static final String PROTOCOL_ACCOUNT_TYPE_FACEBOOK = PlatformConstants.PLATFORM_FACEBOOK;
    /* google+ */
    public static final String PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS = PlatformConstants.PLATFORM_GOOGLE_PLUS;

    /* 用户ID */
    public static final String PROTOCOL_USER_ID = AccountConstants.ACCOUNT_UID;
    /* 第三方账号OpenID */
    public static final String PROTOCOL_OPEN_ID = AccountConstants.ACCOUNT_OID;
    /* 是否需要登陆界面选择界面 */
    public static final String PROTOCOL_NEEDACCOUNT = "isdk_needAccount";
    /* score */
    public static final String PROTOCOL_ACHIEVEMENT_SCORE = "achievementScore";
    /* achievement */
    public static final String PROTOCOL_ACHIEVEMENT_ID = "achievementID";
    /* step */
    public static final String PROTOCOL_ACHIEVEMENT_STEP = "achievementStep";
    /* 交叉推展 */
    public static final String PROTOCOL_PUSH_INFO = "pushInfo";
    /* 文件名（后缀为.json，icfg使用） */
    public static final String PROTOCOL_MBI_LOG_NAME = "mbiLog";
    /* groupId (icfg使用) */
    public static final String PROTOCOL_GROUP_ID = "groupId";
    /* roleId (icfg使用) */
    public static final String PROTOCOL_ROLE_ID = "roleId";
    /* roleName (icfg使用) */
    public static final String PROTOCOL_ROLE_NAME = "roleName";
    /* google play channel */
    public static final String PROTOCOL_CHANNEL = "channel";
    /* google play channel value */
    public static final String PROTOCOL_CHANNEL_GOOGLE = "google";
    /* amazone channel value */
    public static final String PROTOCOL_CHANNEL_AMAZONE = "amazone";
    /* 商品名称(icfg使用) */
    public static final String PROTOCOL_GOODS_NAME = "goodsName";
    /* 商品描述(icfg使用) */
    public static final String PROTOCOL_GOODS_DESC = "goodsDesc";
    /* 商品数量(icfg使用) */
    public static final String PROTOCOL_GOODS_NUM = "goodsNum";
    /* 商品价格(icfg使用) */
    public static final String PROTOCOL_GOODS_PRICE = "goodsPrice";
    /* 商品ID(icfg使用) */
    public static final String PROTOCOL_GOODS_ID = "goodsId";
    /* 商品注册问题ID */
    public static final String PROTOCOL_GOODS_REGIST_ID = "goodsRegistId";
    /* 是否弹出dialog(icfg使用) */
    public static final String PROTOCOL_SHOW_DIALOG = "showDialog";
    /* 是否切换账号(icfg使用)*/
    public static final String PROTOCOL_ACCOUNT_SWITCH_MODE_WITH_LOGIN = "switchMode";
    /*  facebook分享链接标题 (icfg使用)*/
    public static final String PROTOCOL_SHARE_CONTENT_TITLE = "facebook_share_content_title";
    /* facebook分享链接描述 (icfg使用)*/
    public static final String PROTOCOL_SHARE_CONTENT_DESCRIPTION = "facebook_share_content_description";
    /* facebook分享链接图片URL (icfg使用)*/
    public static final String PROTOCOL_SHARE_IMAGE_URL = "facebook_share_image_url";
    /* facebook分享链接 (icfg使用)*/
    public static final String PROTOCOL_SHARE_CONTENT_URL = "facebook_share_content_url";
    /* facebook邀请消息内容 (icfg使用)*/
    public static final String PROTOCOL_INVITE_MESSAGE = "facebook_invite_message";
    /* 正式环境(icfg使用) */
    public static final int PROTOCOL_RELEASE_TYPE_PRODUCTION = 0;
    /* 测试环境(icfg使用) */
    public static final int PROTOCOL_RELEASE_TYPE_BETA = 2;
    /* 开发环境(icfg使用) */
    public static final int PROTOCOL_RELEASE_TYPE_ALPHA = 1;
    /* 获取服务器列表时发布类型(icfg使用) */
    public static final String PROTOCOL_RELEASE_TYPE = "releaseType";
    /* 获取服务器列表时应用版本号(icfg使用) */
    public static final String PROTOCOL_GETSERVERLIST_APPVERSION = "app_version";
    /* sp名称 */
    public static final String FILE_SP_ISDK = "isdkSp";
    /**
     * dialog弹出sp
     */
    public static final String FILE_SP_ISDK_DIALOG_COUNTER = "isdkSpDialogCounter";
    /**
     * Facebook 信息SP名称
     */
    public static final String PROTOCOL_FACEBOOK_INFO_SP = "FBINFOSP";
    /* Toast判断 */
    public static final String PROTOCOL_TOASTMSG = "isdk_toastMag";
    /* 评分确认 */
    public static int PROTOCOL_KEY_RATEOK = 1;
    /* 评分取消 */
    public static int PROTOCOL_KEY_RATECANCEL = 0;
    /**
     * ISDKPlatform单例实例
     */
    private static ISDKPlatform instance = new ISDKPlatform();
    /**
     * isdk版本号
     */
    private static String ISDK_VERSION = "2.5.21";
    /**
     * 是否初始化
     */
    private boolean isInit = false;
    /**
     * MBI 是否初始化成功
     */
    private boolean isMBIInitSuccess = false;
    /**
     * getnewversion 是否初始化成功
     */
    private boolean isGetNewVersionInitSuccess = false;
    /**
     * Pay 是否初始化成功
     */
    private boolean isPayInitSuccess = false;
    /**
     * Pay 是否初始化失败
     */
    private boolean isPayInitError = false;
    /**
     * 支付初始化成功返回结果
     */
    private String callbackString;
    /**
     * 支付初始化失败异常
     */
    private ISDKException callbackException;

    /**
     * ISDKPlatform构造函数
     */
    private ISDKPlatform() {
    }

    /**
     * @return 返回ISDKPlatform单例对象
     */
    public static ISDKPlatform getInstance() {
        // instance is assigned when the class loads, so these checks find it already set and every
        // call returns the same object. The locked re-check would only create an object if the
        // field were null.
        if (instance == null) {
            synchronized (ISDKPlatform.class) {
                if (instance == null) {
                    instance = new ISDKPlatform();
                }
            }
        }
        // Every caller shares this one object, so the init flags and the parked payment result are
        // shared across all uses.
        return instance;
    }

    /**
     * ISDK 初始化
     *
     * @param context       context
     * @param bundle        bundle
     * @param initCallback initCallback
     */
    public void init(final Context context, final Bundle bundle, final ISDKCallback<String> initCallback) {
        // 初始化检查合法性
        CheckUtil.checkInit(context, bundle);
        // fb单例初始化
        AccountManager.getInstance().initFacebook(context);
        // googlePlus单例初始化
        AccountManager.getInstance().initGooglePlus(context);
        // 重置支付初始化标志
        isPayInitSuccess = false;
        // Both payment flags are cleared before either async step starts, so a result left from an
        // earlier init call is not mistaken for this one's.
        isPayInitError = false;
        // 初始化MBI
        String key = AppInfoUtil.getMetaData("mbi.app_key");
        // The key and upload URL come from AppInfoUtil.getMetaData under the names mbi.app_key and
        // mbi.upload_url and are passed unchanged to the MBI service.
        String url = AppInfoUtil.getMetaData("mbi.upload_url");
        // The context is cast to Activity here, so init needs an Activity; a plain Context fails
        // with ClassCastException before anything else starts. The log name is read from the
        // caller's bundle under PROTOCOL_MBI_LOG_NAME. Debug mode is true only when getDebugMode
        // returns exactly "1".
        MBIServiceManager.getInstance().init((Activity) context, bundle.getString(PROTOCOL_MBI_LOG_NAME), "1".equals(AppInfoUtil.getDebugMode()), key, url,
                new MBICallBack() {

                    // Runs when MBI setup finishes. If payment has already reported, this callback
                    // is the second step: it runs the version check and delivers the parked
                    // payment outcome. Otherwise it only records that MBI is done and leaves
                    // reporting to the payment callback.
                    @Override
                    public void onFinished() {
                        LogUtil.d("MBI init finish.");
                        // Payment succeeded first, so callbackString holds its result. That result
                        // reaches the caller only if the version check also succeeds; a failing
                        // version check reports its own exception instead.
                        if (isPayInitSuccess) {
                            getNewVersion(context, new ISDKCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    // 支付初始化正常返回
                                    initCallback.onSuccess(callbackString);
                                    // After answering, both flags are reset so the next init call
                                    // starts from a clean state.
                                    isPayInitSuccess = false;
                                    isPayInitError = false;
                                }

                                @Override
                                public void onError(ISDKException exception) {
                                    // getNewVersion初始化按错误返回
                                    initCallback.onError(exception);
                                    isPayInitSuccess = false;
                                    isPayInitError = false;
                                }
                            });
                            // Cleared right away as well as inside the version-check callbacks, so
                            // the flag is already false while the check is still running.
                            isPayInitSuccess = false;
                        } else if (isPayInitError) {
                            // Payment failed first, so the caller gets callbackException whether
                            // the version check succeeds or fails. A version-check error is never
                            // what the caller sees on this path.
                            getNewVersion(context, new ISDKCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    // getNewVersion初始化正常返回
                                    initCallback.onError(callbackException);
                                    isPayInitSuccess = false;
                                    isPayInitError = false;
                                }

                                @Override
                                public void onError(ISDKException exception) {
                                    // getNewVersion初始化按错误返回
                                    initCallback.onError(callbackException);
                                    isPayInitSuccess = false;
                                    isPayInitError = false;
                                }
                            });
                            // Cleared at once, matching the success branch, while the version
                            // check runs.
                            isPayInitError = false;

                        }
                        // Set in both branches and also when payment has not reported yet, so a
                        // payment callback that arrives later takes its own reporting branch.
                        // onDestroy clears this flag again.
                        isMBIInitSuccess = true;
                    }
                });
        // 初始化adWords广告追踪
        String conversionId = AppInfoUtil.getMetaData("mbi.adwords_id");
        // The conversion id and label are read by AppInfoUtil.getMetaData under mbi.adwords_id and
        // mbi.adwords_lable.
        String conversionLabel = AppInfoUtil.getMetaData("mbi.adwords_lable");
        // Reports one conversion through the application context with the value "0.00" and the
        // repeatable flag false. This call neither waits on nor changes the MBI or payment steps.
        AdWordsConversionReporter.reportWithConversionId(context.getApplicationContext(), conversionId, conversionLabel, "0.00", false);
        // 初始化支付
        PayManager.getInstance().initGooglePlay(context, bundle, new ISDKCallback<String>() {
            // If MBI has already finished, payment is the second step and reports at once through
            // the version check. Otherwise the result is parked in callbackString and
            // isPayInitSuccess for onFinished to deliver.
            @Override
            public void onSuccess(String result) {
                LogUtil.d("pay init success.");
                // MBI已初始化完成
                if (isMBIInitSuccess) {
                    // Stored even here, because the version-check callback below reads
                    // callbackString rather than result.
                    callbackString = result;
                    getNewVersion(context, new ISDKCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // getNewVersion初始化正常返回
                            initCallback.onSuccess(callbackString);
                            isPayInitSuccess = false;
                            isPayInitError = false;
                        }

                        @Override
                        public void onError(ISDKException exception) {
                            // getNewVersion初始化按错误返回
                            initCallback.onError(exception);
                            isPayInitSuccess = false;
                            isPayInitError = false;
                        }
                    });
                } else {
                    // MBI is still running. onFinished will see this flag and deliver
                    // callbackString after its own version check.
                    isPayInitSuccess = true;
                    // 保存返回值
                    callbackString = result;
                }
            }

            // Mirrors onSuccess, except that the caller always receives the payment exception. The
            // dialog counter below runs only when MBI finished first; when payment fails first,
            // onFinished reports the error without any dialog.
            @Override
            public void onError(final ISDKException exception) {
                LogUtil.d("pay init error.");
                // MBI已初始化完成
                if (isMBIInitSuccess) {
                    // 第十次弹出对话框
                    if (bundle.getBoolean(PROTOCOL_SHOW_DIALOG)) {
                        // The counter is a string kept in the FILE_SP_ISDK preference file. With
                        // no counter yet, "1" is written and the dialog shows. Values "1" to "9"
                        // step up to "10" without a dialog. "10" shows the dialog and wraps back
                        // to "1". So with PROTOCOL_SHOW_DIALOG set, the dialog appears on the 1st,
                        // 11th, 21st and later such failures.
                        Map<String, Object> values = SPUtils.getSP(context, FILE_SP_ISDK);

                        if (values != null && values.get(FILE_SP_ISDK_DIALOG_COUNTER) != null) {
                            String counter = (String) values.get(FILE_SP_ISDK_DIALOG_COUNTER);
                            if (!TextUtils.isEmpty(counter)) {
                                if (Integer.parseInt(counter) % 10 == 0) {
                                    SystemUtils.showSystemDialog(context, context.getString(ResourcesUtil.getString("isdk_pay_int_dialog")), null);
                                }
                                Map<String, Object> counterValues = new HashMap<String, Object>();
                                counterValues.put(FILE_SP_ISDK_DIALOG_COUNTER, String.valueOf(Integer.parseInt(counter) % 10 + 1));
                                SPUtils.saveSP(context, FILE_SP_ISDK, counterValues);
                            } else {
                                // A counter that is present but empty is treated the same as a
                                // missing one: it is reset to "1" and the dialog shows.
                                Map<String, Object> counterValues = new HashMap<String, Object>();
                                counterValues.put(FILE_SP_ISDK_DIALOG_COUNTER, "1");
                                SPUtils.saveSP(context, FILE_SP_ISDK, counterValues);
                                SystemUtils.showSystemDialog(context, context.getString(ResourcesUtil.getString("isdk_pay_int_dialog")), null);
                            }
                        } else {
                            Map<String, Object> counterValues = new HashMap<String, Object>();
                            counterValues.put(FILE_SP_ISDK_DIALOG_COUNTER, "1");
                            SPUtils.saveSP(context, FILE_SP_ISDK, counterValues);
                            SystemUtils.showSystemDialog(context, context.getString(ResourcesUtil.getString("isdk_pay_int_dialog")), null);
                        }
                    }

                    // The version check still runs, so the caller is answered only after it
                    // completes. Both outcomes forward the original payment exception, never the
                    // version-check error e.
                    getNewVersion(context, new ISDKCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // getNewVersion 初始化正常返回
                            initCallback.onError(exception);
                            isPayInitSuccess = false;
                            isPayInitError = false;
                        }

                        @Override
                        public void onError(ISDKException e) {
                            // getNewVersion 初始化按错误返回
                            initCallback.onError(exception);
                            isPayInitSuccess = false;
                            isPayInitError = false;
                        }
                    });

                    // Assigned after the version check has started. The callbacks above use
                    // exception directly, so they do not depend on this field.
                    callbackException = exception;
                } else {
                    // MBI has not finished, so the error is parked. onFinished forwards
                    // callbackException after running the version check.
                    isPayInitError = true;
                    callbackException = exception;
                }
            }

        });
        // 设置是否已经初始化
        isInit = true;
    }

    /**
     * 获取账号Token(无Token时注册)
     *
     * @param context  context
     * @param callback 返回
     */
    public void getAccountToken(final Context context, final ISDKCallback<String> callback) {
        // A stored non-empty token is answered at once as a JSON object holding token and uid,
        // with no network call. An empty token, including one cleared by cleanToken, leads to
        // registration below.
        String token = SPUtils.getTokenSP(context);
        if (!TextUtils.isEmpty(token)) {
            // The return sits inside the try, so only a reply that was built successfully skips
            // registration.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", token);
                jsonObject.put("uid", SPUtils.getUidSP(context));
                MBILogManager.printGetTokenLog(context, SPUtils.getUidSP(context));
                callback.onSuccess(jsonObject.toString());
                return;
            } catch (JSONException e) {
                LogUtil.e(e.getCause());
                callback.onError(new ISDKException(99999, e.getMessage()));
            }
        }
        // 未获取token情况
        LogUtil.e("token: call regist");
        // Registration path. The server result must carry token and uid strings; both are saved so
        // the next call takes the fast path above. The caller receives the raw result string
        // unchanged.
        AccountManager.getInstance().regist(context, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The token is saved before uid is read. A result with a token but no uid
                    // therefore leaves the new token stored while the caller receives error 99999.
                    SPUtils.setTokenSP(context, jsonObject.getString("token"));
                    SPUtils.setUidSP(context, jsonObject.getString("uid"));
                    MBILogManager.printGetTokenLog(context, jsonObject.getString("uid"));
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    LogUtil.e(e.getCause());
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
     * 获取Facebook Token
     *
     * @param context  context
     * @param callback callback
     */
    public void getFacebookToken(final Context context, ISDKCallback callback) {
        // Forwards directly. No log line or preference change is made here, unlike the bind and
        // switch methods.
        AccountManager.getInstance().getFacebookToken(context, callback);
    }

    /**
     * Facebook分享消息(通过官方app)
     *
     * @param context context
     * @param title   title
     * @param message message
     */
    public void messageShareWithApp(final Context context, String title, Uri message) {
        AccountManager.getInstance().messageShareWithApp(context, title, message);
    }

    /**
     * Facebook分享消息(通过网页版)
     *
     * @param context  context
     * @param content  content
     * @param callback callback
     */
    public void messageShareWithUrl(final Context context, final Uri content, final ISDKCallback<String> callback) {
        AccountManager.getInstance().messageShareWithUrl(context, content, callback);
    }

    /**
     * mbi 获取deviceid
     *
     * @param context context
     * @return String
     */
    public String getMbiDeviceID(final Context context) {
        return MBIServiceManager.getDeviceId(context);
    }


    /**
     * Log(游戏启动,新手教程开始,新手教程结束)
     *
     * @param context          context
     * @param gameEventLogName gameEventLogName
     */
    public void printGameEventLog(Context context, String gameEventLogName) {
        MBILogManager.printGameEventLog(context, gameEventLogName);
    }

    /**
     * banner Log
     *
     * @param context         context
     * @param bannerADName    bannerADName
     * @param bannerADPosName bannerADPosName
     * @param bannerADPicPath bannerADPicPath
     * @param bannerADPageUrl bannerADPageUrl
     * @param configVer       configVer
     */
    public void printBannerOpenLog(Context context, String bannerADName, String bannerADPosName, String bannerADPicPath, String bannerADPageUrl, String configVer) {
        MBILogManager.printBannerOpenLog(context, bannerADName, bannerADPosName, bannerADPicPath, bannerADPageUrl, configVer);
    }


    /**
     * 账号绑定(非guest登陆状态进入)
     * <p>
     * 调用示例：
     * Bundle bundle = new Bundle();
     * bundle.putString(ISDKPlatform.PROTOCOL_ACCOUNT_TYPE, ISDKPlatform.PROTOCOL_ACCOUNT_TYPE_FACEBOOK);
     *
     * @param context  context
     * @param bundle   bundle
     * @param callback callback(回调Token和Uid)
     */
    public void bindAccount(Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // Chooses the provider from PROTOCOL_ACCOUNT_TYPE; a type matching neither constant does
        // nothing and never calls back. The provider session is logged out before binding. Unlike
        // bindFacebookAccount, this path does not set the stored bind flag.
        if (PROTOCOL_ACCOUNT_TYPE_FACEBOOK.equals(bundle.getString(PROTOCOL_ACCOUNT_TYPE))) {
            AccountManager.getInstance().logoutWithFacebook(context, false);
            AccountManager.getInstance().bindWithFacebook(context, bundle, new ISDKCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The bind log is written only after oid and name have been parsed from the
                    // result. If parsing fails, the log is skipped but the caller still receives
                    // success with the raw result.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Log
                        MBILogManager.printBindLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), bundle.getString(PROTOCOL_USER_ID), "1",
                                jsonObject.getString("oid"),
                                jsonObject.getString("name"),
                                SPUtils.getSPInfoByName(context, PROTOCOL_FACEBOOK_INFO_SP, "email"), SPUtils.getSPInfoByName(context, PROTOCOL_FACEBOOK_INFO_SP, "gender"),
                                SPUtils.getSPInfoByName(context, PROTOCOL_FACEBOOK_INFO_SP, "age_range"));
                    } catch (JSONException e) {
                        LogUtil.e(e.getMessage());
                    }
                    callback.onSuccess(result);
                }

                // A failure logs status "0" with "-1" in every detail slot. The uid logged is
                // whatever the caller put under PROTOCOL_USER_ID.
                @Override
                public void onError(ISDKException e) {
                    // Log
                    MBILogManager.printBindLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), bundle.getString(PROTOCOL_USER_ID), "0", "-1", "-1", "-1", "-1", "-1");
                    callback.onError(e);
                }
            });
        } else if (PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS.equals(bundle.getString(PROTOCOL_ACCOUNT_TYPE))) {
            // Google+ binding logs only oid and name, and its email, gender and age slots get
            // "-1". The Facebook branch fills those slots from the PROTOCOL_FACEBOOK_INFO_SP
            // preferences.
            AccountManager.getInstance().logoutWithGooglePlus(context, false);
            AccountManager.getInstance().bindWithGooglePlus(context, bundle, new ISDKCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Log
                        MBILogManager.printBindLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), bundle.getString(PROTOCOL_USER_ID), "1",
                                jsonObject.getString("oid"),
                                jsonObject.getString("name"), "-1", "-1", "-1");
                    } catch (JSONException e) {
                        LogUtil.e(e.getMessage());
                    }
                    callback.onSuccess(result);
                }

                @Override
                public void onError(ISDKException e) {
                    // Log
                    MBILogManager.printBindLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), bundle.getString(PROTOCOL_USER_ID), "0", "-1", "-1", "-1", "-1", "-1");
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * 账号绑定 Facebook(非guest登陆状态进入)
     *
     * @param context  context
     * @param callback callback(回调Token和Uid)
     */
    public void bindFacebookAccount(Context context, final ISDKCallback<String> callback) {
        // Builds the bind bundle itself with only the stored uid, so the caller passes no
        // arguments. The log uses the fixed Facebook type and reads the uid from preferences again
        // when logging.
        final Bundle bundle = new Bundle();
        bundle.putString(PROTOCOL_USER_ID, SPUtils.getUidSP(context));
        AccountManager.getInstance().logoutWithFacebook(context, false);
        AccountManager.getInstance().bindWithFacebook(context, bundle, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Log
                    MBILogManager.printBindLog(context, PROTOCOL_ACCOUNT_TYPE_FACEBOOK, SPUtils.getUidSP(context), "1",
                            jsonObject.getString("oid"),
                            jsonObject.getString("name"),
                            SPUtils.getSPInfoByName(context, PROTOCOL_FACEBOOK_INFO_SP, "email"), SPUtils.getSPInfoByName(context, PROTOCOL_FACEBOOK_INFO_SP, "gender"),
                            SPUtils.getSPInfoByName(context, PROTOCOL_FACEBOOK_INFO_SP, "age_range"));

                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }
                // The bind flag is set on every success, even when the result could not be parsed
                // for the log.
                SPUtils.setIsBindSP(context, true);
                callback.onSuccess(result);
            }

            @Override
            public void onError(ISDKException e) {
                // Log
                MBILogManager.printBindLog(context, PROTOCOL_ACCOUNT_TYPE_FACEBOOK, SPUtils.getUidSP(context), "0", "-1", "-1", "-1", "-1", "-1");
                callback.onError(e);
            }
        });

    }

    /**
     * 账号绑定 GooglePlus(非guest登陆状态进入)
     *
     * @param context  context
     * @param callback callback(回调Token和Uid)
     */
    public void bindGoogleAccount(Context context, final ISDKCallback<String> callback) {
        // Same flow as bindFacebookAccount, using the Google+ session and bind call. The log
        // carries "-1" for the three profile fields.
        final Bundle bundle = new Bundle();
        bundle.putString(PROTOCOL_USER_ID, SPUtils.getUidSP(context));
        AccountManager.getInstance().logoutWithGooglePlus(context, false);
        AccountManager.getInstance().bindWithGooglePlus(context, bundle, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Log
                    MBILogManager.printBindLog(context, PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS, SPUtils.getUidSP(context), "1",
                            jsonObject.getString("oid"),
                            jsonObject.getString("name"), "-1", "-1", "-1");
                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }
                SPUtils.setIsBindSP(context, true);
                callback.onSuccess(result);
            }

            @Override
            public void onError(ISDKException e) {
                // Log
                MBILogManager.printBindLog(context, PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS, SPUtils.getUidSP(context), "0", "-1", "-1", "-1", "-1", "-1");
                callback.onError(e);
            }
        });
    }

    /**
     * 解除绑定账号
     * <p>
     * 调用示例：
     * Bundle bundle = new Bundle();
     * bundle.putString(mISDKPlatform.PROTOCOL_USER_ID, xxxx);
     * bundle.putString(mISDKPlatform.PROTOCOL_ACCOUNT_TYPE, ISDKPlatform.PROTOCOL_ACCOUNT_TYPE_FACEBOOK);
     * bundle.putString(mISDKPlatform.PROTOCOL_OPEN_ID, xxxx);
     *
     * @param context  context
     * @param bundle   bundle
     * @param callback callback
     */
    public void unbindAccount(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // Only the matching provider session is logged out. unbindAccount is still called with the
        // caller's bundle for any type, so the server call happens even when the type matches
        // neither constant.
        if (PROTOCOL_ACCOUNT_TYPE_FACEBOOK.equals(bundle.getString(PROTOCOL_ACCOUNT_TYPE))) {
            AccountManager.getInstance().logoutWithFacebook(context, false);
        } else if (PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS.equals(bundle.getString(PROTOCOL_ACCOUNT_TYPE))) {
            AccountManager.getInstance().logoutWithGooglePlus(context, false);
        }
        AccountManager.getInstance().unbindAccount(context, bundle, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Log
                MBILogManager.printUnBindLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), bundle.getString(PROTOCOL_USER_ID),
                        "1", bundle.getString(PROTOCOL_OPEN_ID));
                // The stored bind flag is cleared only when the server reports success; a failed
                // unbind leaves it unchanged.
                SPUtils.setIsBindSP(context, false);
                callback.onSuccess(result);
            }

            @Override
            public void onError(ISDKException e) {
                // Log
                MBILogManager.printUnBindLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), bundle.getString(PROTOCOL_USER_ID), "0", "-1");
                callback.onError(e);
            }
        });
    }

    /**
     * 解除绑定 Facebook 账号
     *
     * @param context  context
     * @param callback callback
     */
    public void unbindFacebookAccount(Context context, final ISDKCallback<String> callback) {
        // The Facebook session is logged out before the uid check, so the logout happens even when
        // the method then fails for lack of a uid.
        AccountManager.getInstance().logoutWithFacebook(context, false);
        final String uid = SPUtils.getUidSP(context);
        // An empty stored uid fails early with error code 0 and an unbind log of status "0", and
        // no server call is made.
        if (uid.isEmpty()) {
            // Log
            MBILogManager.printUnBindLog(context, PROTOCOL_ACCOUNT_TYPE_FACEBOOK, uid, "0", "-1");
            callback.onError(new ISDKException(0, "the sp uid is null"));
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString(PROTOCOL_ACCOUNT_TYPE, PROTOCOL_ACCOUNT_TYPE_FACEBOOK);
        bundle.putString(PROTOCOL_USER_ID, uid);
        // The open id that unbindAccount needs is fetched first, using the stored uid and token.
        // If that lookup fails, the caller gets its error and no unbind log is written.
        AccountManager.getInstance().getOpenId(context, uid, SPUtils.getTokenSP(context), PROTOCOL_ACCOUNT_TYPE_FACEBOOK,
                new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        // The open id returned by the lookup is the only new value; uid and type
                        // repeat what was put in the bundle before the lookup.
                        bundle.putString(PROTOCOL_USER_ID, uid);
                        bundle.putString(PROTOCOL_ACCOUNT_TYPE, PROTOCOL_ACCOUNT_TYPE_FACEBOOK);
                        bundle.putString(PROTOCOL_OPEN_ID, result);
                        AccountManager.getInstance().unbindAccount(context, bundle, new ISDKCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                // Log
                                MBILogManager.printUnBindLog(context, PROTOCOL_ACCOUNT_TYPE_FACEBOOK, uid, "1", bundle.getString(PROTOCOL_OPEN_ID));
                                // As in unbindAccount, the bind flag is cleared only after the
                                // server confirms the unbind.
                                SPUtils.setIsBindSP(context, false);
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onError(ISDKException exception) {
                                // Log
                                MBILogManager.printUnBindLog(context, PROTOCOL_ACCOUNT_TYPE_FACEBOOK, uid, "0", "-1");
                                callback.onError(exception);
                            }
                        });
                    }

                    @Override
                    public void onError(ISDKException exception) {
                        callback.onError(exception);
                    }
                });
    }

    /**
     * 解除绑定 Google 账号
     *
     * @param context  context
     * @param callback callback
     */
    public void unbindGoogleAccount(Context context, final ISDKCallback<String> callback) {
        // Same sequence as unbindFacebookAccount, for Google+: log out, require a stored uid, look
        // up the open id, then unbind and clear the bind flag.
        AccountManager.getInstance().logoutWithGooglePlus(context, false);
        final String uid = SPUtils.getUidSP(context);
        if (uid.isEmpty()) {
            // Log
            MBILogManager.printUnBindLog(context, PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS, uid, "0", "-1");
            callback.onError(new ISDKException(0, "the sp uid is null"));
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString(PROTOCOL_ACCOUNT_TYPE, PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS);
        bundle.putString(PROTOCOL_USER_ID, uid);
        AccountManager.getInstance().getOpenId(context, bundle.getString(PROTOCOL_USER_ID), SPUtils.getTokenSP(context),
                PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS, new ISDKCallback<String>() {

                    @Override
                    public void onSuccess(final String result) {
                        // Only the open id is added here; uid and type were placed in the bundle
                        // before the lookup.
                        bundle.putString(PROTOCOL_OPEN_ID, result);
                        AccountManager.getInstance().unbindAccount(context, bundle, new ISDKCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                // Log
                                MBILogManager.printUnBindLog(context, PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS, uid, "1", bundle.getString(PROTOCOL_OPEN_ID));
                                SPUtils.setIsBindSP(context, false);
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onError(ISDKException exception) {
                                // Log
                                MBILogManager.printUnBindLog(context, PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS, uid, "0", "-1");
                                callback.onError(exception);
                            }
                        });
                    }

                    @Override
                    public void onError(ISDKException exception) {
                        callback.onError(exception);
                    }
                });
    }

    /**
     * 登陆中切换 账号绑定
     * <p>
     * 调用示例：
     * Bundle bundle = new Bundle();
     * bundle.putString(ISDKPlatform.PROTOCOL_ACCOUNT_TYPE, ISDKPlatform.PROTOCOL_ACCOUNT_TYPE_FACEBOOK);
     *
     * @param context  context
     * @param bundle   bundle
     * @param callback callback
     */
    public void switchAccount(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // For Facebook, a true PROTOCOL_ACCOUNT_SWITCH_MODE_WITH_LOGIN logs the session out first
        // and puts facebook_bind_flag false into the caller's own bundle. A false value keeps the
        // session and puts the flag true.
        if (PROTOCOL_ACCOUNT_TYPE_FACEBOOK.equals(bundle.getString(PROTOCOL_ACCOUNT_TYPE))) {
            if (bundle.getBoolean(PROTOCOL_ACCOUNT_SWITCH_MODE_WITH_LOGIN)) {
                // 先注销Facebook的状态
                AccountManager.getInstance().logoutWithFacebook(context, false);
                bundle.putBoolean("facebook_bind_flag", false);
            } else {
                bundle.putBoolean("facebook_bind_flag", true);
            }
            AccountManager.getInstance().switchAccountWithFacebook(context, bundle, new ISDKCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The switch log records the uid stored before the switch, because it is
                        // read before setUidSP writes the new one.
                        JSONObject jsonObject = new JSONObject(result);
                        // Log
                        MBILogManager.printSwitchLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), SPUtils.getUidSP(context), "1");
                        // The new token and uid replace the stored pair and the bind flag is set,
                        // so getAccountToken afterwards returns this account. A result missing
                        // token or uid is reported as error 99999. If only uid is missing, the
                        // token has already been replaced.
                        SPUtils.setTokenSP(context, jsonObject.getString("token"));
                        SPUtils.setUidSP(context, jsonObject.getString("uid"));
                        SPUtils.setIsBindSP(context, true);
                        callback.onSuccess(result);
                    } catch (JSONException e) {
                        LogUtil.e(e.getCause());
                        callback.onError(new ISDKException(99999, e.getMessage()));
                    }
                }

                @Override
                public void onError(ISDKException e) {
                    // Log
                    MBILogManager.printSwitchLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), SPUtils.getUidSP(context), "0");
                    callback.onError(e);
                }
            });
        } else if (PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS.equals(bundle.getString(PROTOCOL_ACCOUNT_TYPE))) {
            // Google+ switching logs out only when switch mode is set. No facebook_bind_flag or
            // other extra key is added to the bundle.
            if (bundle.getBoolean(PROTOCOL_ACCOUNT_SWITCH_MODE_WITH_LOGIN)) {
                // 先注销googlePlus的状态
                AccountManager.getInstance().logoutWithGooglePlus(context, false);
            }
            AccountManager.getInstance().switchAccountWithGooglePlus(context, bundle, new ISDKCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Log
                        MBILogManager.printSwitchLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), SPUtils.getUidSP(context), "1");
                        SPUtils.setTokenSP(context, jsonObject.getString("token"));
                        SPUtils.setUidSP(context, jsonObject.getString("uid"));
                        SPUtils.setIsBindSP(context, true);
                        callback.onSuccess(result);
                    } catch (JSONException e) {
                        LogUtil.e(e.getCause());
                        callback.onError(new ISDKException(99999, e.getMessage()));
                    }
                }

                @Override
                public void onError(ISDKException e) {
                    // Log
                    MBILogManager.printSwitchLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), SPUtils.getUidSP(context), "0");
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * 登陆中切换 账号绑定
     *
     * @param context    context
     * @param needLogout needLogout
     * @param callback   callback
     */
    public void switchFacebookAccount(final Context context, boolean needLogout, final ISDKCallback<String> callback) {
        // Builds the bundle that switchAccount expects from needLogout, then runs its Facebook
        // branch. The boolean is written and read back, so it decides the logout and
        // facebook_bind_flag exactly as the caller's flag would.
        final Bundle bundle = new Bundle();
        bundle.putString(PROTOCOL_ACCOUNT_TYPE, PROTOCOL_ACCOUNT_TYPE_FACEBOOK);
        bundle.putBoolean(PROTOCOL_ACCOUNT_SWITCH_MODE_WITH_LOGIN, needLogout);
        if (bundle.getBoolean(PROTOCOL_ACCOUNT_SWITCH_MODE_WITH_LOGIN)) {
            // 先注销Facebook的状态
            AccountManager.getInstance().logoutWithFacebook(context, false);
            bundle.putBoolean("facebook_bind_flag", false);
        } else {
            bundle.putBoolean("facebook_bind_flag", true);
        }

        AccountManager.getInstance().switchAccountWithFacebook(context, bundle, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Log
                    MBILogManager.printSwitchLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), SPUtils.getUidSP(context), "1");
                    SPUtils.setTokenSP(context, jsonObject.getString("token"));
                    SPUtils.setUidSP(context, jsonObject.getString("uid"));
                    SPUtils.setIsBindSP(context, true);
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    LogUtil.e(e.getCause());
                    callback.onError(new ISDKException(99999, e.getMessage()));
                }
            }

            @Override
            public void onError(ISDKException e) {
                // Log
                MBILogManager.printSwitchLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), SPUtils.getUidSP(context), "0");
                callback.onError(e);
            }
        });

    }

    /**
     * 登陆中切换 账号绑定
     *
     * @param context    context
     * @param needLogout needLogout
     * @param callback   callback
     */
    public void switchGoogleAccount(final Context context, boolean needLogout, final ISDKCallback<String> callback) {
        // Google+ counterpart. needLogout only decides whether the session is logged out first;
        // success updates token, uid and bind flag as in switchAccount.
        final Bundle bundle = new Bundle();
        bundle.putString(PROTOCOL_ACCOUNT_TYPE, PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS);
        bundle.putBoolean(PROTOCOL_ACCOUNT_SWITCH_MODE_WITH_LOGIN, needLogout);
        if (bundle.getBoolean(PROTOCOL_ACCOUNT_SWITCH_MODE_WITH_LOGIN)) {
            // 先注销googlePlus的状态
            AccountManager.getInstance().logoutWithGooglePlus(context, false);
        }

        AccountManager.getInstance().switchAccountWithGooglePlus(context, bundle, new ISDKCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Log
                    MBILogManager.printSwitchLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), SPUtils.getUidSP(context), "1");
                    SPUtils.setTokenSP(context, jsonObject.getString("token"));
                    SPUtils.setUidSP(context, jsonObject.getString("uid"));
                    SPUtils.setIsBindSP(context, true);
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    LogUtil.e(e.getCause());
                    callback.onError(new ISDKException(99999, e.getMessage()));
                }
            }

            @Override
            public void onError(ISDKException e) {
                // Log
                MBILogManager.printSwitchLog(context, bundle.getString(PROTOCOL_ACCOUNT_TYPE), SPUtils.getUidSP(context), "0");
                callback.onError(e);
            }
        });
    }

    /**
     * Facebook 发文章
     *
     * @param context  context
     * @param bundle   <br>传递如下参数:<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_CONTENT_TITLE 分享链接标题<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_CONTENT_DESCRIPTION 分享链接描述<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_CONTENT_URL 分享链接URL<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_IMAGE_URL 分享图片URL<br>
     * @param stream   stream-图片流
     * @param callback callback
     */
    public void share(final Context context, final Bundle bundle, InputStream stream, final ISDKCallback<String> callback) {
        // Log
        MBILogManager.printShareLog(context, bundle.getString("locationID", ""), "facebook", SPUtils.getUidSP(context));
        // The share-start log above is written before the share begins, with locationID taken from
        // the bundle or "" when absent. Only a successful share writes the finish log; failures
        // are forwarded without logging.
        AccountManager.getInstance().shareWithFacebook(context, bundle, stream, new ISDKCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Log
                MBILogManager.printFinishShareLog(context, bundle.getString("locationID", ""), "facebook", SPUtils.getUidSP(context));
                callback.onSuccess(result);
            }

            @Override
            public void onError(ISDKException e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Facebook 邀请好友
     *
     * @param context  context
     * @param bundle   <br>传递如下参数:<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_CONTENT_TITLE 邀请链接标题<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_CONTENT_DESCRIPTION 邀请链接描述<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_CONTENT_URL 分享链接URL<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_IMAGE_URL 分享图片URL<br>
     *                 ISDKPlatform.PROTOCOL_INVITE_MESSAGE facebook邀请消息内容
     * @param callback onSuccess 返回邀请结果
     */
    public void invite(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // Log
        MBILogManager.printInvitationButLog(context, SPUtils.getUidSP(context));
        // The invite-button log is written before the invite starts. On success, an empty or
        // missing request id is logged as "-1", and the friend count is the size of the returned
        // id list, which must not be null. The caller receives the entity serialized by toJson.
        AccountManager.getInstance().inviteWithFacebook(context, bundle, new ISDKCallback<FacebookInviteEntity>() {

            @Override
            public void onSuccess(FacebookInviteEntity result) {
                // success
                String requestId = TextUtils.isEmpty(result.getRequestId()) ? "-1" : result.getRequestId();
                // Log
                MBILogManager.printInvitationLog(context, requestId, result.getFriendsIdList().size(),
                        SPUtils.getUidSP(context));
                callback.onSuccess(result.toJson());
            }

            @Override
            public void onError(ISDKException e) {
                callback.onError(e);
            }

        });
    }

    /**
     * Facebook 邀请朋友玩游戏
     *
     * @param context  context
     * @param bundle   <br>传递如下参数:<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_CONTENT_TITLE 邀请链接标题<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_CONTENT_DESCRIPTION 邀请链接描述<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_CONTENT_URL 分享链接URL<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_IMAGE_URL 邀请图片URL<br>
     * @param callback onSuccess 返回邀请结果
     */
    public void inviteGame(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // Log
        MBILogManager.printAskHelpLog(context, bundle.getString("locationID", ""), "facebook", SPUtils.getUidSP(context));
        // The ask-help log is written first, with locationID or "". Unlike invite, the result is
        // not logged and goes straight to the caller as JSON.
        AccountManager.getInstance().inviteGameWithFacebook(context, bundle, new ISDKCallback<FacebookInviteEntity>() {

            @Override
            public void onSuccess(FacebookInviteEntity result) {
                // success
                callback.onSuccess(result.toJson());
            }

            @Override
            public void onError(ISDKException e) {
                callback.onError(e);
            }
        });
    }

    /**
     * 获取商品
     *
     * @param context  context
     * @param bundle   bundle
     * @param callback callback
     */
    public void items(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // Only the google channel value triggers a fetch. The fixed code "4001" is passed
        // unchanged to the pay manager, as in the two item methods below.
        if (PROTOCOL_CHANNEL_GOOGLE.equals(bundle.getString(PROTOCOL_CHANNEL))) {
            PayManager.getInstance().getGoodsListData(context, "4001", callback);
        } else if (PROTOCOL_CHANNEL_AMAZONE.equals(bundle.getString(PROTOCOL_CHANNEL))) {
            // Amazon 渠道暂无处理
        }
    }

    /**
     * items info
     *
     * @param context  context
     * @param channel  channel
     * @param callback callback
     */
    public void getItemsFormPlatform(Context context, String channel, ISDKCallback<String> callback) {
        // Any channel other than the google value fails at once with error 99999 and the localized
        // unknown-error text, so the callback is answered on this path too.
        if (PROTOCOL_CHANNEL_GOOGLE.equals(channel)) {
            PayManager.getInstance().getItemsFormPlatform(context, "4001", callback);
        } else {
            LogUtil.e("get Items error,Please check channel info!");
            callback.onError(new ISDKException(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
        }

    }

    /**
     * items info
     *
     * @param context  context
     * @param ids      ids
     * @param channel  channel
     * @param callback callback
     */
    public void getItemsWithRegistID(Context context, ArrayList<String> ids, String channel, ISDKCallback<String> callback) {
        // ids is forwarded as given. The channel check and the error reply match
        // getItemsFormPlatform.
        if (PROTOCOL_CHANNEL_GOOGLE.equals(channel)) {
            PayManager.getInstance().getItemsWithRegistID(context, ids, "4001", callback);
        } else {
            LogUtil.e("get Items error,Please check channel info!");
            callback.onError(new ISDKException(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))));
        }

    }

    /**
     * 商品购买
     *
     * @param context  context
     * @param bundle   <br>可传递如下参数:<br>
     *                 ISDKPlatform.PROTOCOL_CHANNEL 渠道<br>
     *                 ISDKPlatform.PROTOCOL_GROUP_ID 区组ID<br>
     *                 ISDKPlatform.PROTOCOL_ROLE_ID  角色ID<br>
     *                 ISDKPlatform.PROTOCOL_ROLE_NAME 角色名称<br>
     *                 ISDKPlatform.PROTOCOL_PUSH_INFO 交叉推展<br>
     *                 ISDKPlatform.PROTOCOL_GOODS_NAME 商品名称<br>
     *                 ISDKPlatform.PROTOCOL_GOODS_DESC 商品描述<br>
     *                 ISDKPlatform.PROTOCOL_GOODS_PRICE 商品价格<br>
     *                 ISDKPlatform.PROTOCOL_GOODS_ID 商品ID<br>
     *                 ISDKPlatform.PROTOCOL_GOODS_REGIST_ID 商品注册问题ID
     * @param callback callback
     */
    public void purchase(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // The order is built from the caller's bundle plus two values this method supplies: the
        // uid stored in preferences and the media channel id from AppInfoUtil. Bundle keys the
        // caller leaves out reach PayEntity as null.
        final PayEntity payEntity = new PayEntity();
        payEntity.setUId(SPUtils.getUidSP(context));
        payEntity.setGroupId(bundle.getString(PROTOCOL_GROUP_ID));
        payEntity.setRoleId(bundle.getString(PROTOCOL_ROLE_ID));
        payEntity.setRoleName(bundle.getString(PROTOCOL_ROLE_NAME));
        payEntity.setPushInfo(bundle.getString(PROTOCOL_PUSH_INFO));
        payEntity.setMediaChannelId(AppInfoUtil.getMediaChannelID());
        payEntity.setGoodsId(bundle.getString(PROTOCOL_GOODS_ID));
        payEntity.setGoodsRegistId(bundle.getString(PROTOCOL_GOODS_REGIST_ID));
        payEntity.setGoodsName(bundle.getString(PROTOCOL_GOODS_NAME));
        payEntity.setGoodsDesc(bundle.getString(PROTOCOL_GOODS_DESC));
        payEntity.setGoodsPrice(bundle.getString(PROTOCOL_GOODS_PRICE));
        payEntity.setGoodsNum(bundle.getString(PROTOCOL_GOODS_NUM));

        // Only the google channel value starts a purchase.
        if (PROTOCOL_CHANNEL_GOOGLE.equals(bundle.getString(PROTOCOL_CHANNEL))) {
            PayManager.getInstance().payWithGooglePlay(context, payEntity, new ISDKCallback<String>() {
                // On success the price string goes to the recharge log as a float before the
                // caller is told. A missing price, or one that is not a decimal string such as
                // "0.99", is logged as 0.
                @Override
                public void onSuccess(final String result) {
                    // Log
                    String price = payEntity.getGoodsPrice();
                    // Example: "0.99" logs 0.99f and "1" logs 1.0f, while "1,99" or ".99" fail the
                    // pattern and log 0.
                    MBILogManager.printRechargeButLog(context, 1, price != null && price.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(price) : 0, SPUtils.getUidSP(context));
                    callback.onSuccess(result);
                }

                @Override
                public void onError(ISDKException exception) {
                    // The recharge log status is 2 for error code 90002 and 0 for everything else.
                    // Code 7 logs 0 without the dialog; other codes also show the pay dialog when
                    // PROTOCOL_SHOW_DIALOG is true. The caller gets the exception in every case.
                    if (90002 == exception.getErrCode()) {
                        // Log
                        MBILogManager.printRechargeButLog(context, 2, 0, SPUtils.getUidSP(context));
                    } else if (7 == exception.getErrCode()) {
                        // Log
                        MBILogManager.printRechargeButLog(context, 0, 0, SPUtils.getUidSP(context));
                    } else {
                        // Log
                        MBILogManager.printRechargeButLog(context, 0, 0, SPUtils.getUidSP(context));
                        if (bundle.getBoolean(PROTOCOL_SHOW_DIALOG)) {
                            SystemUtils.showSystemDialog(context, context.getString(ResourcesUtil.getString("isdk_pay_int_dialog")), null);
                        }
                    }
                    callback.onError(exception);
                }
            });
        } else if (PROTOCOL_CHANNEL_AMAZONE.equals(bundle.getString(PROTOCOL_CHANNEL))) {
            // Amazon 渠道暂无处理
        }
    }

    /**
     * 商品购买
     *
     * @param context  context
     * @param bundle   <br>google play可传递如下参数:<br>
     *                 ISDKPlatform.PROTOCOL_GROUP_ID 区组ID<br>
     *                 ISDKPlatform.PROTOCOL_ROLE_ID  角色ID<br>
     *                 ISDKPlatform.PROTOCOL_ROLE_NAME 角色名称<br>
     *                 ISDKPlatform.PROTOCOL_PUSH_INFO 交叉推展<br>
     *                 ISDKPlatform.PROTOCOL_GOODS_NAME 商品名称<br>
     *                 ISDKPlatform.PROTOCOL_GOODS_DESC 商品描述<br>
     *                 ISDKPlatform.PROTOCOL_GOODS_PRICE 商品价格<br>
     *                 ISDKPlatform.PROTOCOL_GOODS_ID 商品ID <br>
     *                 ISDKPlatform.PROTOCOL_GOODS_REGIST_ID 商品注册问题ID <br>
     * @param callback callback
     */
    public void purchaseGoogle(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        // Builds the same PayEntity as purchase, but no channel key is read; Google Play is used
        // every time.
        final PayEntity payEntity = new PayEntity();
        payEntity.setUId(SPUtils.getUidSP(context));
        payEntity.setGroupId(bundle.getString(PROTOCOL_GROUP_ID));
        payEntity.setRoleId(bundle.getString(PROTOCOL_ROLE_ID));
        payEntity.setRoleName(bundle.getString(PROTOCOL_ROLE_NAME));
        payEntity.setPushInfo(bundle.getString(PROTOCOL_PUSH_INFO));
        payEntity.setMediaChannelId(AppInfoUtil.getMediaChannelID());
        payEntity.setGoodsId(bundle.getString(PROTOCOL_GOODS_ID));
        payEntity.setGoodsRegistId(bundle.getString(PROTOCOL_GOODS_REGIST_ID));
        payEntity.setGoodsName(bundle.getString(PROTOCOL_GOODS_NAME));
        payEntity.setGoodsDesc(bundle.getString(PROTOCOL_GOODS_DESC));
        payEntity.setGoodsPrice(bundle.getString(PROTOCOL_GOODS_PRICE));
        payEntity.setGoodsNum(bundle.getString(PROTOCOL_GOODS_NUM));
        PayManager.getInstance().payWithGooglePlay(context, payEntity, new ISDKCallback<String>() {
            // Same rule as purchase: a missing or non-decimal price is logged as 0.
            @Override
            public void onSuccess(final String result) {
                // Log
                String price = payEntity.getGoodsPrice();
                MBILogManager.printRechargeButLog(context, 1, price != null && price.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(price) : 0, SPUtils.getUidSP(context));
                callback.onSuccess(result);
            }

            @Override
            public void onError(ISDKException exception) {
                // Unlike purchase, there is no separate case for code 7. Here it logs 0 and can
                // show the dialog like any other error.
                if (90002 == exception.getErrCode()) {
                    // Log
                    MBILogManager.printRechargeButLog(context, 2, 0, SPUtils.getUidSP(context));
                } else {
                    // Log
                    MBILogManager.printRechargeButLog(context, 0, 0, SPUtils.getUidSP(context));
                    if (bundle.getBoolean(PROTOCOL_SHOW_DIALOG)) {
                        SystemUtils.showSystemDialog(context, context.getString(ResourcesUtil.getString("isdk_pay_int_dialog")), null);
                    }
                }
                callback.onError(exception);
            }
        });

    }

    /**
     * 补款
     *
     * @param context  Activity
     * @param bundle   <br>可传递如下参数:<br>
     *                 ISDKPlatform.PROTOCOL_CHANNEL 渠道<br>
     *                 ISDKPlatform.PROTOCOL_SHOW_DIALOG 是否弹出dialog<br>
     * @param callback callback
     */
    public void patch(Context context, Bundle bundle, ISDKCallback<String> callback) {
        // The stored uid is written into the caller's own bundle, replacing any PROTOCOL_USER_ID
        // it held. The whole bundle, including PROTOCOL_SHOW_DIALOG if set, then goes to the pay
        // manager.
        if (PROTOCOL_CHANNEL_GOOGLE.equals(bundle.getString(PROTOCOL_CHANNEL))) {
            bundle.putString(PROTOCOL_USER_ID, SPUtils.getUidSP(context));
            PayManager.getInstance().patchWithGooglePlay(context, bundle, callback);
        } else if (PROTOCOL_CHANNEL_AMAZONE.equals(bundle.getString(PROTOCOL_CHANNEL))) {
            // Amazon 渠道暂无处理
        }
    }

    /**
     * 补款google
     *
     * @param context  Activity
     * @param callback callback
     */
    public void patchGoogle(Context context, ISDKCallback<String> callback) {
        // Builds the bundle that patch would pass for the google channel, with the stored uid, so
        // callers need no bundle. PROTOCOL_SHOW_DIALOG is not set here.
        final Bundle bundle = new Bundle();
        bundle.putString(PROTOCOL_USER_ID, SPUtils.getUidSP(context));
        bundle.putString(PROTOCOL_CHANNEL, PROTOCOL_CHANNEL_GOOGLE);
        PayManager.getInstance().patchWithGooglePlay(context, bundle, callback);

    }

    /**
     * GCM 获取RegistrationId
     *
     * @param context  context
     * @param callback callback
     */
    public void callGCM(final Context context, final ISDKStringCallback<String> callback) {
        // The inner callback only forwards result. Obtaining the registration id is left entirely
        // to GcmManager.init.
        GcmManager.getInstance().init(context, new ISDKStringCallback<String>() {

            @Override
            public void finish(String result) {
                // 返回结果
                callback.finish(result);
            }
        });

    }

    /**
     * 显示banner
     *
     * @param activity activity
     * @param callback callback
     */
    public void showBanner(Context activity, ISDKMsgCallback callback) {
        // Forwards to BannerManager with whatever Context the caller passes.
        BannerManager.getInstance().show(activity, callback);
    }

    /**
     * google play Leaderboard
     *
     * @param context  context
     * @param callback callback
     */
    public void showLeaderBoards(final Context context, final ISDKCallback callback) {
        // If Google+ is already connected, the leaderboard is shown and success "" is reported at
        // once. Otherwise a login runs first, and the board is shown and the login result passed
        // on only if the login succeeds. The achievement and score methods below follow the same
        // connect-or-login pattern.
        if (AccountManager.getInstance().isGooglePlusConnected()) {
            AccountManager.getInstance().showLeaderboard(context);
            callback.onSuccess("");
        } else {
            AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    AccountManager.getInstance().showLeaderboard(context);
                    callback.onSuccess(result);
                }

                @Override
                public void onError(ISDKException exception) {
                    callback.onError(exception);
                }
            });

        }
    }

    /**
     * showAchievements
     *
     * @param context  context
     * @param callback callback
     */
    public void showAchievements(final Context context, final ISDKCallback callback) {
        // Same pattern as showLeaderBoards: an already connected session reports "", while a fresh
        // login reports the login result string.
        if (AccountManager.getInstance().isGooglePlusConnected()) {
            AccountManager.getInstance().showAchievements(context);
            callback.onSuccess("");
        } else {
            AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    AccountManager.getInstance().showAchievements(context);
                    callback.onSuccess(result);
                }

                @Override
                public void onError(ISDKException exception) {
                    callback.onError(exception);
                }
            });

        }
    }

    /**
     * Submit Score
     *
     * @param context  context
     * @param bundle   <br>可传递如下参数:<br>
     *                 ISDKPlatform.PROTOCOL_ACHIEVEMENT_SCORE Achievement Score<br>
     *                 ISDKPlatform.PROTOCOL_ACHIEVEMENT_ID Achievement ID<br>
     * @param callback callback
     */
    public void submitScore(final Context context, final Bundle bundle, final ISDKCallback callback) {
        // The score is parsed with Long.valueOf from the string under PROTOCOL_ACHIEVEMENT_SCORE,
        // so a missing or non-numeric value throws NumberFormatException. On the connected path it
        // reaches the caller of submitScore; on the login path it is thrown inside the login
        // callback.
        if (AccountManager.getInstance().isGooglePlusConnected()) {
            AccountManager.getInstance().submitScore(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID), Long.valueOf(bundle.getString(PROTOCOL_ACHIEVEMENT_SCORE)));
            // Success is reported as soon as submitScore returns; the callback is not tied to any
            // later result of the submission.
            callback.onSuccess("");
        } else {
            AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    AccountManager.getInstance().submitScore(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID), Long.valueOf(bundle.getString(PROTOCOL_ACHIEVEMENT_SCORE)));
                    callback.onSuccess(result);
                }

                @Override
                public void onError(ISDKException exception) {
                    callback.onError(exception);
                }
            });

        }
    }

    /**
     * 完成achievement
     *
     * @param context  context
     * @param bundle   <br>可传递如下参数:<br>
     *                 ISDKPlatform.PROTOCOL_ACHIEVEMENT_ID Achievement ID<br>
     * @param callback callback
     */
    public void unlockAchievement(final Context context, final Bundle bundle, final ISDKCallback callback) {
        // The achievement id is read from the bundle when the call is made. During a pending login
        // it is read later, inside the login callback, so changes to the bundle meanwhile are
        // picked up.
        if (AccountManager.getInstance().isGooglePlusConnected()) {
            AccountManager.getInstance().unlockAchievement(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID));
            callback.onSuccess("");
        } else {
            AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    AccountManager.getInstance().unlockAchievement(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID));
                    callback.onSuccess(result);
                }

                @Override
                public void onError(ISDKException exception) {
                    callback.onError(exception);
                }
            });

        }
    }

    /**
     * Achievement Step
     *
     * @param context  context
     * @param bundle   <br>可传递如下参数:<br>
     *                 ISDKPlatform.PROTOCOL_ACHIEVEMENT_ID Achievement ID<br>
     *                 ISDKPlatform.PROTOCOL_ACHIEVEMENT_STEP Achievement Step<br>
     * @param callback callback
     */
    public void incrementAchievement(final Context context, final Bundle bundle, final ISDKCallback callback) {
        // The step is read with Bundle.getInt, which gives 0 when the key is missing or holds
        // another type. It must therefore be stored as an int, unlike the score, which is read as
        // a string.
        if (AccountManager.getInstance().isGooglePlusConnected()) {
            AccountManager.getInstance().incrementAchievement(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID), bundle.getInt(PROTOCOL_ACHIEVEMENT_STEP));
            callback.onSuccess("");
        } else {
            AccountManager.getInstance().loginWithGooglePlus(context, false, new ISDKCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    AccountManager.getInstance().incrementAchievement(context, bundle.getString(PROTOCOL_ACHIEVEMENT_ID), bundle.getInt(PROTOCOL_ACHIEVEMENT_STEP));
                    callback.onSuccess(result);
                }

                @Override
                public void onError(ISDKException exception) {
                    callback.onError(exception);
                }
            });

        }
    }

    /**
     * Facebook登陆状态
     *
     * @return result
     */
    public boolean isFacebookConnected() {
        // Returns AccountManager's current Facebook state; nothing is cached here.
        return AccountManager.getInstance().isFacebookConnected();
    }

    /**
     * Facebook 获取用户基本信息
     *
     * @param context  context
     * @param callback callback
     */
    public void getFacebookFriends(Context context, final ISDKCallback<String> callback) {
        AccountManager.getInstance().getFacebookFriends(context, callback);
    }

    /**
     * Facebook 获取好友
     *
     * @param context  context
     * @param callback callback
     */
    public void getFriendsWithFacebookLogin(final Context context, final ISDKCallback<String> callback) {
        AccountManager.getInstance().getFriendsWithFacebookLogin(context, callback);
    }

    /**
     * Facebook 获取好友
     *
     * @param context  context
     * @param bundle   <br>可传递如下参数:<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_CONTENT_TITLE 分享链接标题<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_CONTENT_DESCRIPTION 分享链接描述<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_CONTENT_URL 分享链接URL<br>
     *                 ISDKPlatform.PROTOCOL_SHARE_IMAGE_URL 邀请图片URL<br>
     * @param callback callback
     */
    public void getInvitedFriends(final Context context, final Bundle bundle, final ISDKCallback<String> callback) {
        AccountManager.getInstance().getInvitedFriends(context, bundle, callback);
    }

    /**
     * Facebook 获取邀请数据
     *
     * @param context  context
     * @param callback callback
     */
    public void getInvitedData(final Context context, final ISDKCallback<String> callback) {
        // Log
        MBILogManager.printAnswerHelpLog(context, "", "facebook", SPUtils.getUidSP(context), "");
        // The answer-help log is written with empty location and extra fields before the data is
        // requested, so it is recorded even if the request fails.
        AccountManager.getInstance().getInvitedData(context, callback);
    }

    // google+

    /**
     * google+登陆状态
     *
     * @return result
     */
    public boolean isGooglePlusConnected() {
        return AccountManager.getInstance().isGooglePlusConnected();
    }

    /**
     * Google+ 获取可邀请的用户
     *
     * @param context  context
     * @param callback callback
     */
    public void getGooglePlusFriends(final Context context, final ISDKCallback<String> callback) {
        AccountManager.getInstance().getGooglePlusFriends(context, callback);
    }

    /**
     * Google+ 获取用户基本信息(和getGooglePlusFriends区分)
     *
     * @param context  context
     * @param callback callback
     */
    public void getFriendsWithGoogleLogin(final Context context, final ISDKCallback<String> callback) {
        AccountManager.getInstance().getFriendsWithGoogleLogin(context, callback);
    }

    /*************************************
     * rate
     **********************************/
    public void goToRateWithDialog(Context context) {
        // SystemUtils handles both the dialog and opening the store page; nothing is recorded
        // here.
        SystemUtils.showGooglePlayStoreWithDialog(context);
    }

    /**
     * Same target as goToRateWithDialog, but without the dialog step.
     */
    public void goToRate(Context context) {
        SystemUtils.showGooglePlayStoreWithoutDialog(context);
    }

    /**
     * rateKey is passed through unchanged. The class's rate keys are PROTOCOL_KEY_RATEOK (1) and
     * PROTOCOL_KEY_RATECANCEL (0).
     */
    public int getRateTimes(Context context, int rateKey) {
        return SystemUtils.getRateTimes(context, rateKey);
    }

    /**
     * permission 初始化
     *
     * @param context       context
     * @param alert_title   alert_title
     * @param alert_image   alert_image
     * @param alert_message alert_message
     * @param rationale     rationale
     * @param image_flag    image_flag
     * @param isCP          是否使用了CP的权限申请
     */
    public void initPermissionManager(Context context, String alert_title, String alert_image, String alert_message, String rationale, Boolean image_flag, Boolean isCP) {
        // Passes every argument unchanged to the permission manager singleton, which keeps them
        // for later requests.
        ISDKPermissionManager.getInstance().init(context, alert_title, alert_image, alert_message, rationale, image_flag, isCP);
    }

    /**
     * SD卡权限申请接口
     *
     * @param context    context
     * @param map        map
     * @param isRequest  是否启动申请权限流程
     * @param requestCP  是否使用CP申请权限
     */
    public void requestSDCardPermission(Context context, Bundle map, Boolean isRequest, Boolean requestCP) {
        // This overload takes flags for whether to start the request flow and whether to use the
        // CP request path. The other overload takes a callback instead.
        ISDKPermissionManager.getInstance().requestSDCardPermission(context, map, isRequest, requestCP);
    }

    /**
     * SD卡权限申请接口
     *
     * @param context    context
     * @param map        map
     * @param callback   callback
     */
    public void requestSDCardPermission(Context context, Bundle map, PermissionCallback callback) {
        // Callback form of the SD card request; the bundle is forwarded unchanged.
        ISDKPermissionManager.getInstance().requestSDCardPermission(context, map, callback);
    }

    /**
     * permission 申请接口
     *
     * @param context     context
     * @param permission  permission
     * @param requestCode requestCode
     * @param callback    callback
     */
    public void requestPermission(Context context, String permission, int requestCode, PermissionCallback callback) {
        // requestCode is passed unchanged, so results arriving through onRequestPermissionsResult
        // or onActivityResult carry the same code.
        ISDKPermissionManager.getInstance().requestPermission(context, permission, requestCode, callback);
    }

    /**
     * CP permission 申请接口（空实现）
     *
     * @param context     context
     * @param permission  permission
     * @param requestCode requestCode
     * @param callback    callback
     */
    public void requestCPPermission(Context context, String permission, int requestCode, PermissionCallback callback) {

    }

    /**
     * permission 权限查看接口
     *
     * @param context    context
     * @param permission permission
     */
    public boolean checkPermission(Context context, String permission) {
        // Returns the permission manager's answer directly.
        return ISDKPermissionManager.getInstance().checkPermission(context, permission);
    }

    /**
     * permission 权限状态查看接口
     *
     * @param context    context
     * @param permission permission
     */
    public boolean checkPermissionRationale(Context context, String permission) {
        // Returns the permission manager's rationale state directly.
        return ISDKPermissionManager.getInstance().checkPermissionRationale(context, permission);
    }

    /**
     * permission AppSetting 跳转接口
     *
     * @param activity activity
     */
    public void startAppSetting(Activity activity) {
        // Needs an Activity rather than a plain Context, matching the manager's startAppSettings
        // signature.
        ISDKPermissionManager.getInstance().startAppSettings(activity);
    }

    public String getSDKVersion() {
        // Returns the string held in the static ISDK_VERSION field.
        return ISDK_VERSION;
    }

    /**
     * 获取mediachannel id
     *
     * @return String
     */
    public String getMediaChannelId() {
        // Same value that purchase writes into PayEntity as the media channel id.
        return AppInfoUtil.getMediaChannelID();
    }

    /**
     * 获取Channel id
     *
     * @return result
     */
    public String getChannelId() {
        // Read through AppInfoUtil at each call; nothing is cached here.
        return AppInfoUtil.getChannelID();
    }

    /**
     * 获取appKey
     *
     * @return String
     */
    public String getAppkey() {
        // Read through AppInfoUtil at each call; nothing is cached here.
        return AppInfoUtil.getAppKey();
    }

    /**
     * 获取服务器列表
     *
     * @param context  context
     * @param bundle   传递如下参数:<br>
     *                 ISDKPlatform.PROTOCOL_RELEASE_TYPE 获取服务器列表时发布类型 <br>
     *                 ISDKPlatform.PROTOCOL_GETSERVERLIST_APPVERSION 获取服务器列表时应用版本号 <br>
     * @param callback callback
     */
    public void getServerList(final Context context, Bundle bundle, ISDKCallback callback) {
        // The bundle should carry PROTOCOL_RELEASE_TYPE (0, 1 or 2 from the release constants) and
        // PROTOCOL_GETSERVERLIST_APPVERSION. It is forwarded without checks.
        ServerListManager.getInstance().getServerList(context, bundle, callback);
    }

    /**
     * 获取版本号通知
     *
     * @param context  context
     * @param callback callback
     */
    public void getNewVersion(final Context context, final ISDKCallback callback) {
        // init also uses this check as its last step before answering the init callback, so any
        // change here affects when and how init reports.
        SystemUtils.getNewVersion(context, callback);
    }

    /**
     * 清除Token
     *
     * @param context context
     */
    public void cleanToken(Context context) {
        // Writes an empty token rather than null. getAccountToken treats that like no token and
        // registers again.
        SPUtils.setTokenSP(context, "");
    }

    /**
     * 保存Intent中推送消息的信息
     *
     * @param context context
     * @param intent  intent
     */
    public void getIntent(Context context, Intent intent) {
        // Only intents with extras are recorded. The sendId extra is stored as messageId and
        // needReply is set true in the default preferences, in two separate edits. A missing
        // sendId puts null, which SharedPreferences treats as removing messageId.
        if (intent != null && intent.getExtras() != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putString("messageId", intent.getExtras().getString("sendId")).apply();
            prefs.edit().putBoolean("needReply", true).apply();
        }
    }


    /**
     * ISDKActivity onResume
     *
     * @param activity activity
     */
    public void onResume(final Context activity) {
        // Lifecycle forwards are skipped until init has set isInit, so the Facebook and GCM
        // handlers are not called before their setup has run.
        if (isInit) {
            // facebook
            AccountManager.getInstance().handleFacebookOnResume(activity);
            GcmManager.getInstance().onResume(activity);
        }
    }

    /**
     * ISDKActivity onPause
     *
     * @param activity activity
     */
    public void onPause(final Context activity) {
        // Gated on isInit like onResume, and forwards to the same two managers.
        if (isInit) {
            // facebook
            AccountManager.getInstance().handleFacebookOnPause(activity);
            GcmManager.getInstance().onPause(activity);
        }
    }

    /**
     * ISDKActivity onStop
     *
     * @param activity activity
     */
    public void onStop(final Context activity) {
        // Only the Google+ handler is notified on stop.
        if (isInit) {
            // googlePlus
            AccountManager.getInstance().handleGooglePlusOnStop(activity);
        }
    }

    /**
     * ISDKActivity onDestroy
     *
     * @param activity activity
     */
    public void onDestroy(final Context activity) {
        // Clearing isMBIInitSuccess makes the next init wait for MBI's onFinished again before
        // reporting. isInit itself stays true.
        if (isInit) {
            // mbi
            MBIServiceManager.getInstance().onDestroy();
            // facebook
            AccountManager.getInstance().handleFacebookOnDestroy(activity);
            GcmManager.getInstance().onDestory(activity);
            // 重置MBI初始化标志位
            isMBIInitSuccess = false;

        }
    }

    /**
     * ISDKActivity onActivityResult
     *
     * @param activity    activity
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    public void onActivityResult(final Context activity, int requestCode, int resultCode, Intent data) {
        // When init has run, Facebook, Google+ and Google Play each receive the same result, in
        // that order. The permission manager receives it whether or not init has run.
        if (isInit) {
            AccountManager.getInstance().handleFacebookOnActivityResult(activity, requestCode, resultCode, data);
            AccountManager.getInstance().handleGooglePlusOnActivityResult(activity, requestCode, resultCode, data);
            PayManager.getInstance().handleGooglePlayActivityResult(activity, requestCode, resultCode, data);
        }
        ISDKPermissionManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * ISDKActivity onRequestPermissionsResult
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded whether or not init has run, like the permission branch of onActivityResult.
        ISDKPermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
