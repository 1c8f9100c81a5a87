package com.ixraro.isdk.account.constant;

/**
 * 第三方登陆平台
 */
public class PlatformConstants {
    /* 登陆平台 key */
    public static final String PLATFORM = "platform";
    /* facebook */
    public static final String PLATFORM_FACEBOOK = "facebook";
    /* google+ */
    public static final String PLATFORM_GOOGLE_PLUS = "googleplus";
}
