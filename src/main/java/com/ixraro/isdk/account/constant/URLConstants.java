package com.ixraro.isdk.account.constant;

public class URLConstants
{
    public static final String REGIST_USER = "/cyou/user/regist.json";

    public static final String BIND_USER = "/cyou/user/bind.json";

    public static final String UNBIND_USER = "/cyou/user/unbind.json";

    public static final String GET_CNMASTER = "/cyou/account/getCnMaster.json";
}
