/*
 * Sends a GET for the server list with the release type and app version taken from the bundle, and
 * returns the reply's data array as a JSON string, or an ISDKException built from the server's
 * error body.
 */
package com.ixraro.isdk.account.manager;

import android.content.Context;
import android.os.Bundle;

import com.ixraro.isdk.core.callback.ISDKCallback;
import com.ixraro.isdk.core.entity.ErrorEntity;
import com.ixraro.isdk.core.exception.ISDKException;
import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.core.utils.HttpUtil;
import com.ixraro.isdk.core.utils.LogUtil;
import com.ixraro.isdk.game.ISDKPlatform;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Asks the game server for its server list.
 */
public class ServerListManager {
    /* 服务器列表接口 */
    public static final String GET_SERVER_LIST = "/cyou/server/getServerList.json";

    /**
     * Created when the class loads, so getInstance normally returns it without locking.
     */
    private static ServerListManager instance = new ServerListManager();

    private ServerListManager() {
    }

    public static ServerListManager getInstance() {
        if (instance == null) {
            synchronized (ServerListManager.class) {
                if (instance == null) {
                    instance = new ServerListManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取服务器列表, 成功时返回 data 数组的 JSON 字符串; 失败时返回服务器的 client_message
     *
     * @param context  context
     * @param bundle   ISDKPlatform.PROTOCOL_RELEASE_TYPE (int), ISDKPlatform.PROTOCOL_GETSERVERLIST_APPVERSION
     * @param callback callback
     */
    public void getServerList(Context context, Bundle bundle, final ISDKCallback callback) {
        RequestParams params = new RequestParams();
        // getInt gives 0 when the key is absent, so the request then carries "0"; the value is
        // always sent as a string.
        params.put(ISDKPlatform.PROTOCOL_RELEASE_TYPE, String.valueOf(bundle.getInt(ISDKPlatform.PROTOCOL_RELEASE_TYPE)));
        params.put(ISDKPlatform.PROTOCOL_GETSERVERLIST_APPVERSION, bundle.getString(ISDKPlatform.PROTOCOL_GETSERVERLIST_APPVERSION));
        HttpUtil.get(context, AppInfoUtil.getUrlUser() + GET_SERVER_LIST, AppInfoUtil.getChannelID(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                LogUtil.d("onSuccess:content:" + content);
                try {
                    // Any parse problem (a body that is not JSON, no data key, data that is not an
                    // array) is caught and reported as 99999 with the exception message.
                    callback.onSuccess(new JSONObject(content).getJSONArray("data").toString());
                } catch (Exception e) {
                    callback.onError(new ISDKException(99999, e.getMessage()));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // A null body makes new String throw, and an empty body makes Gson return null
                    // so getClient_message throws; both end in the catch below, while a parsed
                    // body pairs the HTTP status code with client_message.
                    String content = new String(responseBody);
                    LogUtil.d("onFailure:content:" + content);
                    ErrorEntity entity = new Gson().fromJson(content, ErrorEntity.class);
                    callback.onError(new ISDKException(statusCode, entity.getClient_message()));
                } catch (Exception e) {
                    LogUtil.e(e);
                    // 与 BaseHelper.onFailed 相同: 无法解析时返回 99999
                    callback.onError(new ISDKException(99999, e.getMessage()));
                }
            }
        });
    }
}
