/*
 * Registers the device as a guest user with the account server and passes the server's message
 * field back through the caller's listener. Server error bodies are decoded by the inherited
 * onFailed.
 */
package com.ixraro.isdk.account.helper;

import android.content.Context;

import com.ixraro.isdk.account.constant.URLConstants;
import com.ixraro.isdk.core.listener.RequestListener;
import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.core.utils.HttpUtil;
import com.ixraro.isdk.core.utils.LogUtil;
import com.ixraro.isdk.core.utils.NetWorkUtil;
import com.ixraro.isdk.core.utils.ResourcesUtil;
import com.ixraro.isdk.core.utils.SystemUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class GuestHelper extends BaseHelper {
    /**
     * Created at class load, so the locked block in getInstance only runs if this field is null.
     */
    private static GuestHelper instance = new GuestHelper();

    /**
     * 私有它的构造函数
     */
    private GuestHelper() {

    }

    /**
     * 获取单例
     */
    public static GuestHelper getInstance() {
        if (instance == null) {
            synchronized (GuestHelper.class) {
                if (instance == null) {
                    instance = new GuestHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 游客登录
     */
    public void getDeviceID(final Context context, final String channel, final RequestListener<String> listener) {
        // An offline device fails at once with 90001 and no request is sent.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            // The device id from SystemUtils is the only field sent.
            jsonObject.put("device_id", SystemUtils.getDeviceId(context));

            HttpUtil.post(context, AppInfoUtil.getUrlUser() + URLConstants.REGIST_USER, channel, jsonObject,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            LogUtil.d("BaseHelper getDeviceID get:onStart");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            LogUtil.d("GooglePayHelper getDeviceID get:onSuccess");
                            try {
                                if (responseBody != null) {
                                    String content = new String(responseBody);
                                    LogUtil.d("onSuccess:content:" + content);

                                    // The body must be a JSON object with a string message; a body
                                    // whose message is abc yields onSuccess(0, abc). A non-JSON
                                    // body or a missing key throws into the catch, which reports
                                    // 99999 with the exception text.
                                    JSONObject response = new JSONObject(content);
                                    listener.onSuccess(0, response.getString("message"));
                                } else {
                                    LogUtil.d("ResponseBody is null.");
                                    listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                                listener.onFailed(99999, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            LogUtil.d("BaseHelper getDeviceID post:onFailure");
                            // A failure with a body goes through BaseHelper.onFailed, which
                            // reports the HTTP status and the decoded client_message. A failure
                            // with no body reports 99999 with the unknown-error text.
                            if (responseBody != null) {
                                String content = new String(responseBody);
                                onFailed(context, statusCode, content, listener);
                            } else {
                                LogUtil.d("ResponseBody is null.");
                                listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                            }
                        }
                    });
        } catch (Exception e) {
            // Covers exceptions thrown while building the JSON or starting the post.
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }
}
