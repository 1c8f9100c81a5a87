package com.ixraro.isdk.core.callback;

import com.ixraro.isdk.core.exception.ISDKException;

/**
 * SDK 结果回调
 *
 * @param <T> 成功时返回的数据类型
 */
public interface ISDKCallback<T> {
    /**
     * 成功
     *
     * @param result result
     */
    void onSuccess(T result);

    /**
     * 失败
     *
     * @param exception 错误码与错误信息
     */
    void onError(ISDKException exception);
}
