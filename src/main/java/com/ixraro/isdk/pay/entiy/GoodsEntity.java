/*
 * Server goods record filled by Gson; its register id is used as a Google Play product id.
 */
package com.ixraro.isdk.pay.entiy;

/**
 * 商品信息(服务器商品列表, Gson 解析)
 */
public class GoodsEntity
{
    private String goods_id;

    private String goods_register_id;

    private String goods_name;

    private String goods_price;

    public String getGoods_register_id()
    {
        return goods_register_id;
    }
}
