package com.ixraro.isdk.core.callback;

/**
 * 权限申请结果回调
 */
public interface PermissionCallback {
    /**
     * 权限已授予
     */
    void success();

    /**
     * 权限被拒绝
     */
    void error();
}
