/*
 * Shared account-server calls for the login helpers: a decoder that turns an error body into a
 * listener callback, two background posts that record a device's binding to or unbinding from a
 * platform account, and a lookup that asks the account server which records match a platform user
 * id. Each request is built as a JSONObject and sent with HttpUtil.post to a base URL from
 * AppInfoUtil plus a path from URLConstants. The response is handled in an
 * AsyncHttpResponseHandler. The bind and unbind posts only log their outcome, so their callers
 * never learn the result, while onFailed and getCnMasterWithOid answer through the listener or
 * callback they are given.
 */
package com.ixraro.isdk.account.helper;

import android.content.Context;

import com.ixraro.isdk.account.constant.PlatformConstants;
import com.ixraro.isdk.account.constant.URLConstants;
import com.ixraro.isdk.account.entity.BindEntity;
import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.entity.ErrorEntity;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.core.listener.RequestListener;
import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.core.utils.HttpUtil;
import com.ixraro.isdk.core.utils.LogUtil;
import com.ixraro.isdk.core.utils.NetWorkUtil;
import com.ixraro.isdk.core.utils.ResourcesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHelper {
    /**
     * Decodes content as an ErrorEntity and passes the HTTP status code with its client_message to
     * the listener. If content is not valid JSON, or is null or empty so that Gson yields null and
     * getClient_message throws, the catch reports code 99999 with the exception's message instead.
     */
    public void onFailed(final Context context, final int statusCode, String content, final RequestListener<?> listener) {
        LogUtil.d("onFailure:content:" + content);
        try {
            Gson gson = new Gson();
            ErrorEntity error = gson.fromJson(content, new TypeToken<ErrorEntity>() {
            }.getType());
            listener.onFailed(statusCode, error.getClient_message());
        } catch (Exception e) {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }
    }


    /**
     * Posts the device id, platform account id (open_oid) and platform to the bind path on a new
     * thread, so the caller never blocks and never hears the result. Any exception while building
     * or posting the request is logged and dropped.
     */
    public void sendBindInfo(final Context context, final String channel, final BindEntity entity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network check runs inside the thread, so an offline device only produces a
                // log line and no request is sent.
                if (!NetWorkUtil.isNetworkConnected(context)) {
                    LogUtil.e(context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("device_id", entity.getDeviceId());
                    jsonObject.put("open_oid", entity.getOpenOid());
                    jsonObject.put("platform", entity.getPlatform());

                    // channel is forwarded unchanged to HttpUtil.post with the URL, and both
                    // handler branches below only log the response body.
                    HttpUtil.post(context, AppInfoUtil.getUrlUser() + URLConstants.BIND_USER, channel, jsonObject,
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    LogUtil.d("BaseHelper sendBindInfo get:onStart");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    LogUtil.d("BaseHelper sendBindInfo get:onSuccess");
                                    try {
                                        // On success a null body is logged as an error and is not
                                        // treated as a failure.
                                        if (responseBody != null) {
                                            String content = new String(responseBody);
                                            LogUtil.d("onSuccess:content:" + content);
                                        } else {
                                            LogUtil.e("ResponseBody is null.");
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    LogUtil.d("BaseHelper sendBindInfo post:onFailure");
                                    if (responseBody != null) {
                                        String content = new String(responseBody);
                                        LogUtil.d("onFailure:content:" + content);
                                    } else {
                                        LogUtil.d("ResponseBody is null.");
                                    }
                                }
                            });
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }).start();
    }


    /**
     * Same flow as sendBindInfo, with the same three fields and the same thread handling, posted
     * to the unbind path instead.
     */
    public void sendUnBindInfo(final Context context, final String channel, final BindEntity entity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!NetWorkUtil.isNetworkConnected(context)) {
                    LogUtil.e(context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("device_id", entity.getDeviceId());
                    jsonObject.put("platform", entity.getPlatform());
                    jsonObject.put("open_oid", entity.getOpenOid());

                    HttpUtil.post(context, AppInfoUtil.getUrlUser() + URLConstants.UNBIND_USER, channel, jsonObject,
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    LogUtil.d("BaseHelper sendUnBindInfo get:onStart");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    LogUtil.d("BaseHelper sendUnBindInfo get:onSuccess");
                                    try {
                                        if (responseBody != null) {
                                            String content = new String(responseBody);
                                            LogUtil.d("onSuccess:content:" + content);
                                        } else {
                                            LogUtil.e("ResponseBody is null.");
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    LogUtil.d("BaseHelper sendUnBindInfo post:onFailure");
                                    if (responseBody != null) {
                                        String content = new String(responseBody);
                                        LogUtil.d("onFailure:content:" + content);
                                    } else {
                                        LogUtil.d("ResponseBody is null.");
                                    }
                                }
                            });
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }).start();
    }


    /**
     * Asks the account server which records match a platform user id and returns the server's data
     * array as a JSON string. The channel comes from AppInfoUtil, not from the caller. Each error
     * path below, from building the request to parsing the reply, reports code 89999 through
     * callback.onError.
     */
    public void getCnMasterWithOid(Context context, String platform, String oid, final ISDKCallback<String> callback) {
        LogUtil.d("oid: " + oid);
        try {
            String url = AppInfoUtil.getUrlAccount() + URLConstants.GET_CNMASTER;

            JSONObject jsonObject = new JSONObject();
            // Only the Google Plus constant maps to googleplus. The Facebook constant, any other
            // value and null all send facebook.
            if (PlatformConstants.PLATFORM_FACEBOOK.equals(platform)) {
                jsonObject.put("platform", "facebook");
            } else if (PlatformConstants.PLATFORM_GOOGLE_PLUS.equals(platform)) {
                jsonObject.put("platform", "googleplus");
            } else {
                jsonObject.put("platform", "facebook");
            }
            jsonObject.put("platform_oids", oid);

            HttpUtil.post(context, url, AppInfoUtil.getChannelID(), jsonObject, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (responseBody != null) {
                        final String content = new String(responseBody);
                        LogUtil.d("onSuccess:content:" + content);
                        try {
                            JSONObject data = new JSONObject(content);
                            // getInt throws JSONException when status is missing or not numeric,
                            // and the catch below handles it. Status 0 is the only success, so a
                            // reply with status 0 and a data array yields that array's text, while
                            // status 1 returns the whole body as the error message.
                            int status = data.getInt("status");
                            if (status == 0) {
                                JSONArray array = data.getJSONArray("data");
                                callback.onSuccess(array.toString());
                            } else {
                                callback.onError(new ISDKException(89999, content));
                            }
                        } catch (JSONException e) {
                            callback.onError(new ISDKException(89999, e.getMessage()));
                        }
                    } else {
                        callback.onError(new ISDKException(89999, "get cnmaster error!"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failure with a body passes the raw body text as the message. Without a
                    // body, the throwable is logged and a fixed message is used.
                    if (responseBody != null) {
                        String content = new String(responseBody);
                        LogUtil.e(content);
                        callback.onError(new ISDKException(89999, content));
                    } else {
                        LogUtil.e(error);
                        callback.onError(new ISDKException(89999, "get cnmaster error!"));
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building the JSON or starting the request throws, so the callback still
            // gets an error.
            LogUtil.e(e);
            callback.onError(new ISDKException(89999, e.getMessage()));
        }
    }
}
