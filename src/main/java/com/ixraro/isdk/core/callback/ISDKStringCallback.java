package com.ixraro.isdk.core.callback;

/**
 * 只返回结果的回调
 *
 * @param <T> 结果类型
 */
public interface ISDKStringCallback<T> {
    /**
     * 完成
     *
     * @param result result
     */
    void finish(T result);
}
