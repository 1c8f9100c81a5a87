/*
 * Holds the relative endpoint paths of the billing server. BaseHelper appends three of them to
 * AppInfoUtil.getUrlBilling(): order creation, the goods list and the purchase check.
 */
package com.ixraro.isdk.pay.constant;

public class URLConstants
{
	public static String  CREATE_ORDER_FROM_SERVER = "/cyou/order/serverCreate.json";
	
	public static String PAYMENT_GOODS             = "/cyou/goods/goodslist.json";
    
    public static final String GOODS_CANBUY        = "/cyou/goods/canBuy.json";
    
    public static String VERIFY_ORDER              = "/cyou/order/verifyForGoogle.json";
    
    public static final String VERFIY_ORDER_AMAZON = "/cyou/order/verifyForAmazon.json";
    
    public static final String VERFIY_ORDER_ONESTORE = "/cyou/order/verifyForOneStore.json";
         
}
