package com.ixraro.isdk.core.utils;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class ResourcesUtil {
    /**
     * @param name string 资源名称
     * @return 资源 id, 找不到时为 0
     */
    public static int getString(String name) {
        Context context = InitUtil.getContext();
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
