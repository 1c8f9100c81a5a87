package com.ixraro.isdk.account.constant;

/**
 * 账号相关的 key
 */
public class AccountConstants {
    /* 用户ID */
    public static final String ACCOUNT_UID = "uid";
    /* 第三方账号OpenID */
    public static final String ACCOUNT_OID = "oid";
}
