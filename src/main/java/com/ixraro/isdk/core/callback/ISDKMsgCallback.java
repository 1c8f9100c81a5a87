package com.ixraro.isdk.core.callback;

/**
 * 消息回调(banner)
 */
public interface ISDKMsgCallback {
    /**
     * 返回消息
     *
     * @param code 结果码 (BannerManager.BANNER_OPEN / BANNER_CLOSE / BANNER_ERROR)
     * @param msg  消息内容
     */
    void onMsg(int code, String msg);
}
