/*
 * Receives a request's outcome: the HTTP status with a parsed result, or the status with a
 * message.
 */
package com.ixraro.isdk.core.listener;

/**
 * 网络请求结果监听
 *
 * @param <T> 成功时返回的数据类型
 */
public interface RequestListener<T> {
    void onSuccess(int statusCode, T result);

    void onFailed(int statusCode, String message);
}
