/*
 * Sends in-app purchase requests to the billing server: it creates a server-side order, fetches
 * the goods list and asks whether a purchase is allowed. Each request is an asynchronous HTTP call
 * to the billing base URL plus a path from URLConstants. Each public request first checks
 * connectivity and reports 90001 at once when offline. Results come back only through the caller's
 * RequestListener. Failed HTTP responses that carry a body go through the shared onFailed, which
 * turns the server's error JSON into the listener's message; null bodies and exceptions are
 * reported with code 99999.
 */
package com.ixraro.isdk.pay.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ixraro.isdk.core.entity.ErrorEntity;
import com.ixraro.isdk.core.listener.RequestListener;
import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.core.utils.HttpUtil;
import com.ixraro.isdk.core.utils.LogUtil;
import com.ixraro.isdk.core.utils.NetWorkUtil;
import com.ixraro.isdk.core.utils.ResourcesUtil;
import com.ixraro.isdk.core.utils.SignUtil;
import com.ixraro.isdk.pay.constant.URLConstants;
import com.ixraro.isdk.pay.entiy.GoodsEntity;
import com.ixraro.isdk.pay.entiy.PayEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Holds no fields, so requests share no state between calls; subclasses inherit these requests
 * unchanged.
 */
public abstract class BaseHelper
{
    /**
     * Asks the server to create an order for payEntity. Once the reply's signature matches, it
     * gives the order id to listener.onSuccess; the result arrives later through the handler
     * callbacks, not as a return value. channel_id is passed to HttpUtil.post and also enters the
     * signature check below, so a different value there makes the check fail.
     */
    public void getPayOrder(final Context context, final String channel_id, PayEntity payEntity, final RequestListener<String> listener)
    {
        // When offline, it fails at once with 90001 and the localized network hint, and nothing is
        // sent.
        if (NetWorkUtil.isNetworkConnected(context) == false)
        {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        // Read before the async call so the success callback can rebuild the signature input from
        // this same uid.
        final String uid = payEntity.getUId();

        try
        {

            JSONObject jsonObject = new JSONObject();

            // The same uid fills both account_id and user_id.
            jsonObject.put("account_id", uid); // 账号ID
            jsonObject.put("user_id", uid); // 用户ID
            jsonObject.put("goods_id", payEntity.getGoodsId()); // 商品ID
            jsonObject.put("goods_register_id", payEntity.getGoodsRegistId()); // 商品注册ID
            jsonObject.put("goods_number", payEntity.getGoodsNum()); // 数量
            // The price is sent as its string form, not as a JSON number.
            jsonObject.put("goods_price", String.valueOf(payEntity.getGoodsPrice())); // 商品价格
            jsonObject.put("push_info", payEntity.getPushInfo()); // 推广流标识参数
            jsonObject.put("media_channel_id", payEntity.getMediaChannelId()); // 渠道账号ID
            
            // Optional fields are added only when the entity has them.
            if (payEntity.getRoleId() != null)
            {
                jsonObject.put("role_id", payEntity.getRoleId()); // 角色ID
            }
            
            if (payEntity.getGroupId() != null)
            {
                jsonObject.put("group_id", payEntity.getGroupId()); // 区服
            }       

            // The JSON object is the request body; channel_id is handed to HttpUtil alongside it.
            HttpUtil.post(context, AppInfoUtil.getUrlBilling() + URLConstants.CREATE_ORDER_FROM_SERVER, channel_id, jsonObject, new AsyncHttpResponseHandler()
            {

                @Override
                public void onStart()
                {

                    LogUtil.d("BaseHelper getPayOrder post:onStart");

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    LogUtil.d("BaseHelper getPayOrder post:onSuccess");

                    try
                    {                       
                        if (responseBody != null)
                        {
                            // new String(byte[]) decodes with the platform default charset.
                            String content = new String(responseBody);
                            LogUtil.d("onSuccess:content:" + content);
                            
                            JSONObject orderJsonObject = new JSONObject(content);                           
                            
                            // If order_id or orderSign is missing, getString throws; the catch
                            // below reports that as 99999 with the exception message.
                            String orderId = orderJsonObject.getString("order_id");  
                            String orderSign = orderJsonObject.getString("orderSign");
                            
                            // The signature input joins uid, order id and channel with pipes: for
                            // example, uid u1, order 42 and channel c give u1|42|c.
                            String tmpOrderId = uid + "|" + orderId + "|" + channel_id;
                            
                            String strMd5 = SignUtil.stringToMD5(tmpOrderId);                            
                            
                            String tmpMd5 = "";
                            
                            // The expected sign is the MD5 of the first ten characters of the MD5
                            // of tmpOrderId; substring throws into the catch if the first hash is
                            // shorter than ten characters.
                            if(TextUtils.isEmpty(strMd5) == false)
                            {
                                tmpMd5 = SignUtil.stringToMD5(strMd5.substring(0, 10)); 
                            }
                            
                            // Only a matching sign passes the order id on; a mismatch is logged
                            // and reported as an unknown error with 99999.
                            if(orderSign.equals(tmpMd5))
                            {
                                listener.onSuccess(statusCode, orderId);
                            }
                            else 
                            {
                                LogUtil.d("Order ID MD5 Check Error");
                                listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))); 
                            }                            
                        }
                        else
                        {
                            LogUtil.d("ResponseBody is null.");
                            listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error"))); 
                        }
                    }
                    catch (Exception e)
                    {
                        LogUtil.e(e);
                        listener.onFailed(99999, e.getMessage());
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e)
                {
                    LogUtil.d("BaseHelper getPayOrder post:onFailure");

                    // An error body is parsed by onFailed and reported with the HTTP status code;
                    // without a body, the generic unknown-error text is sent with 99999.
                    if (responseBody != null)
                    {
                        String content = new String(responseBody);
                        onFailed(context, statusCode, content, listener);
                    }
                    else
                    {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
            });

        }
        catch (Exception e)
        {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }

    }

    /**
     * Fetches the goods list with a GET that carries no parameters and delivers it as a List of
     * GoodsEntity. Offline and failure handling follow getPayOrder.
     */
    public void getGoodsListData(final Context context, final String channelId, final RequestListener<List<GoodsEntity>> listener)
    {

        if (!NetWorkUtil.isNetworkConnected(context))
        {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        HttpUtil.get(context, AppInfoUtil.getUrlBilling() + URLConstants.PAYMENT_GOODS, channelId, new RequestParams(), new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                LogUtil.d("BaseHelper getGoodsListData get:onStart");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                LogUtil.d("GooglePayHelper getGoodsListData get:onSuccess");
                try
                {
                    if (responseBody != null)
                    {
                        String content = new String(responseBody);
                        LogUtil.d("onSuccess:content:" + content);
                        Gson gson = new Gson();

                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds GoodsEntity objects rather than maps.
                        Type goodsListType = new TypeToken<List<GoodsEntity>>()
                        {
                        }.getType();

                        // The list is passed on as Gson returns it; a body that is not a JSON
                        // array throws into the catch and is reported as 99999.
                        List<GoodsEntity> goodsList = gson.fromJson(content, goodsListType);

                        listener.onSuccess(statusCode, goodsList);
                    }
                    else
                    {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
                catch (Exception e)
                {
                    LogUtil.e(e);
                    listener.onFailed(99999, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                LogUtil.d("BaseHelper getGoodsListData post:onFailure");

                if (responseBody != null)
                {
                    String content = new String(responseBody);
                    onFailed(context, statusCode, content, listener);
                }
                else
                {
                    LogUtil.d("ResponseBody is null.");
                    listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                }
            }
        });
    }

    /**
     * Asks whether the user may buy the registered goods. Success is reported only when the server
     * returns canBuy equal to 1, and the value delivered is that 1.
     */
    public void canBuy(final Context context, final String channelId, PayEntity payEntity, final RequestListener<Integer> listener)
    {
        if (NetWorkUtil.isNetworkConnected(context) == false)
        {
            listener.onFailed(90001, context.getString(ResourcesUtil.getString("isdk_core_net_error_hint")));
            return;
        }

        // These are sent as query parameters of the GET; role_id is put unconditionally here.
        RequestParams params = new RequestParams();
        params.put("user_id", payEntity.getUId());
        params.put("role_id", payEntity.getRoleId());
        params.put("goods_register_id", payEntity.getGoodsRegistId());

        HttpUtil.get(context, AppInfoUtil.getUrlBilling() + URLConstants.GOODS_CANBUY, channelId, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                LogUtil.d("BaseHelper canBuy get:onStart");
            }

            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody)
            {
                LogUtil.d("BaseHelper canBuy get:onSuccess");
                try
                {
                    if (responseBody != null)
                    {
                        String content = new String(responseBody);
                        LogUtil.d("onSuccess:content:" + content);
                        JSONObject jsonObject = new JSONObject(content);

                        // getString also accepts a numeric value, so this logs canBuy before
                        // getInt reads it; a missing key throws into the catch.
                        LogUtil.d("onSuccess:content:" + jsonObject.getString("canBuy"));
                        int canBuy = jsonObject.getInt("canBuy");

                        // Any other value, for example 0, is reported as a failure with 99999 and
                        // the fixed text "can't buy."
                        if (canBuy == 1)
                        {
                            listener.onSuccess(statusCode, jsonObject.getInt("canBuy"));
                        }
                        else
                        {
                            LogUtil.d("canBuy is not 1.");
                            listener.onFailed(99999, "can't buy.");
                        }

                    }
                    else
                    {
                        LogUtil.d("ResponseBody is null.");
                        listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                    }
                }
                catch (Exception e)
                {
                    LogUtil.e(e);
                    listener.onFailed(99999, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] arg1, byte[] responseBody, Throwable error)
            {
                LogUtil.d("BaseHelper canBuy post:onFailure");

                // As in the other requests, an error body goes to onFailed with the HTTP status,
                // and an empty response falls back to 99999.
                if (responseBody != null)
                {
                    String content = new String(responseBody);
                    onFailed(context, statusCode, content, listener);
                }
                else
                {
                    LogUtil.d("ResponseBody is null.");
                    listener.onFailed(99999, context.getString(ResourcesUtil.getString("isdk_core_unknown_error")));
                }
            }
        });
    }

    /**
     * Shared failure path for all three requests: it parses content as ErrorEntity JSON and passes
     * its client message with the HTTP status code. Malformed content, or content that yields no
     * entity, throws into the catch and is reported as 99999 with the exception message.
     */
    public void onFailed(Context context, int statusCode, String content, RequestListener<?> listener)
    {
        LogUtil.d("onFailure:content:" + content);
        try
        {
            Gson gson = new Gson();
            ErrorEntity errorEntity = gson.fromJson(content, new TypeToken<ErrorEntity>()
            {
            }.getType());

            // The listener receives the HTTP status code here, not 99999, so callers can tell
            // server-described errors from local ones.
            listener.onFailed(statusCode, errorEntity.getClient_message());
        }
        catch (Exception e)
        {
            LogUtil.e(e);
            listener.onFailed(99999, e.getMessage());
        }

    }
}
