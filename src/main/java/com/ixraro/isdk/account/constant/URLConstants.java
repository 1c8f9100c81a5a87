/*
 * Server paths of the account requests: user register, bind and unbind, account bind and unbind,
 * getCnMaster, the open id lookup and switch; each starts with a slash and names no host.
 */
package com.ixraro.isdk.account.constant;

public class URLConstants
{
    public static final String REGIST_USER = "/cyou/user/regist.json";

    public static final String BIND_USER = "/cyou/user/bind.json";

    public static final String UNBIND_USER = "/cyou/user/unbind.json";

    public static final String GET_CNMASTER = "/cyou/account/getCnMaster.json";

    public static final String BIND_ACCOUNT = "/cyou/account/bind.json";

    public static final String UNBIND_ACCOUNT = "/cyou/account/unbind.json";

    public static final String GET_OPEN_ID = "/cyou/account/getOpenId.json";

    public static final String SWITCH_ACCOUNT = "/cyou/account/switch.json";
}
