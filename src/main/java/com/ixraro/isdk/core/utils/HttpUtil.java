/*
 * Sends GET and JSON POST requests through loopj clients and adds the channel id to each as a
 * "channel" header. The handler decides the client: one in synchronous mode runs on syncClient in
 * the calling thread, and any other goes to the shared asynchronous client.
 */
package com.ixraro.isdk.core.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * 异步 HTTP 请求(loopj), 渠道号放在请求头 channel 中
 */
public class HttpUtil {
    /* loopj 给所有请求同一个 HttpContext, 并发请求会读到彼此的连接(Connection has been shut down), 所以每个请求用自己的子 context */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        // Every request sent by the asynchronous client passes through this override.
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext with a parent reads through to the shared context but keeps
            // attributes written during this request to itself.
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };
    /* 没有 Looper 的线程(如 BaseHelper 的上报线程)里建的 handler 是同步的, loopj 要求用 SyncHttpClient */
    private static final AsyncHttpClient syncClient = new SyncHttpClient();

    public static void get(Context context, String url, String channel, RequestParams params, AsyncHttpResponseHandler handler) {
        LogUtil.d("get: " + url + "?" + params);
        (handler.getUseSynchronousMode() ? syncClient : client).get(context, url, new Header[]{new BasicHeader("channel", channel)}, params, handler);
    }

    public static void post(Context context, String url, String channel, JSONObject json, AsyncHttpResponseHandler handler) {
        // The body is the JSON object's text encoded as UTF-8 with content type application/json,
        // and the whole body is also written to the debug log.
        LogUtil.d("post: " + url + " " + json);
        (handler.getUseSynchronousMode() ? syncClient : client).post(context, url, new Header[]{new BasicHeader("channel", channel)}, new StringEntity(json.toString(), "UTF-8"), "application/json", handler);
    }
}
