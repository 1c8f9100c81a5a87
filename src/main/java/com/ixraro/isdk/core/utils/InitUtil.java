package com.ixraro.isdk.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 保存初始化时传入的 Context, 供无 Context 参数的工具方法使用
 */
public class InitUtil {
    private static Context mContext;

    /**
     * 保存 Application Context
     *
     * @param context context
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 检查权限是否已授予(未初始化时按未授予处理)
     *
     * @param permission permission
     * @return 是否已授予
     */
    public static boolean checkPermission(String permission) {
        if (mContext == null) {
            return false;
        }
        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
