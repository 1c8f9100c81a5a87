/*
 * Checked exception carrying an integer error code beside the message; callbacks receive it in
 * onError.
 */
package com.ixraro.isdk.core.exception;

/**
 * SDK 异常: 错误码与错误信息
 */
public class ISDKException extends Exception {
    private final int errCode;

    public ISDKException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
