/*
 * Validates SDK initialization arguments and, when both are present, stores the application
 * Context that the helpers without a Context parameter depend on.
 */
package com.ixraro.isdk.core.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * 初始化参数检查
 */
public class CheckUtil {
    /**
     * 检查初始化参数并保存 Context
     *
     * @param context context
     * @param bundle  bundle
     */
    public static void checkInit(Context context, Bundle bundle) {
        if (context == null || bundle == null) {
            throw new IllegalArgumentException("ISDK init: context and bundle must not be null");
        }
        InitUtil.init(context);
    }
}
