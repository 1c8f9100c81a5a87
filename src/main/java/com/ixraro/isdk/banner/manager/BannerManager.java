/*
 * Loads the banner list with a GET to the user service, shows each banner's name in a dialog, and
 * on a row click opens that banner's page URL, logs the open through MBILogManager and reports
 * BANNER_OPEN. A failed request or unreadable list reports BANNER_ERROR, and the cancel button
 * reports BANNER_CLOSE.
 */
package com.ixraro.isdk.banner.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixraro.isdk.core.callback.ISDKMsgCallback;
import com.ixraro.isdk.core.entity.ErrorEntity;
import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.core.utils.HttpUtil;
import com.ixraro.isdk.core.utils.LogUtil;
import com.ixraro.isdk.core.utils.SystemUtils;
import com.ixraro.isdk.mbi.manager.MBILogManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the banner list from the game server, shows it in a dialog and opens a banner's page
 * on a click.
 */
public class BannerManager {
    /* banner 列表接口 */
    public static final String GET_BANNER_LIST = "/cyou/banner/getBannerList.json";
    /* 回调结果码: 打开了 banner 页面, msg 为页面 URL */
    public static final int BANNER_OPEN = 0;
    /* 回调结果码: 未点击就关闭, msg 为空 */
    public static final int BANNER_CLOSE = 1;
    /* 回调结果码: 取得列表失败, msg 为错误信息 */
    public static final int BANNER_ERROR = 2;

    /**
     * Created when the class loads, so getInstance normally returns it without locking.
     */
    private static BannerManager instance = new BannerManager();

    private BannerManager() {
    }

    public static BannerManager getInstance() {
        if (instance == null) {
            synchronized (BannerManager.class) {
                if (instance == null) {
                    instance = new BannerManager();
                }
            }
        }
        return instance;
    }

    /**
     * 显示 banner 对话框
     *
     * @param context  activity
     * @param callback 结果: BANNER_OPEN, BANNER_CLOSE 或 BANNER_ERROR
     */
    public void show(final Context context, final ISDKMsgCallback callback) {
        // The request carries no parameters beyond what HttpUtil adds from the channel id.
        HttpUtil.get(context, AppInfoUtil.getUrlUser() + GET_BANNER_LIST, AppInfoUtil.getChannelID(), new RequestParams(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                LogUtil.d("banner onSuccess:content:" + content);
                try {
                    JSONObject json = new JSONObject(content);
                    // config_ver is optional (optString gives an empty string when it is absent)
                    // and is used only in the open log; data and every banner name are required.
                    showDialog(context, json.getJSONArray("data"), json.optString("config_ver"), callback);
                } catch (Exception e) {
                    // showDialog throws when a banner has no name, so a malformed list ends here
                    // as BANNER_ERROR before any dialog is shown.
                    LogUtil.e(e);
                    callback.onMsg(BANNER_ERROR, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Starts as the Throwable's text (the string "null" when there is none) and is
                // replaced by whatever client_message the body yields; a null or unparseable body
                // keeps the Throwable text.
                String message = String.valueOf(error);
                try {
                    message = new Gson().fromJson(new String(responseBody), ErrorEntity.class).getClient_message();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                callback.onMsg(BANNER_ERROR, message);
            }
        });
    }

    private void showDialog(final Context context, final JSONArray banners, final String configVer, final ISDKMsgCallback callback) throws Exception {
        // Names are stored in the same order as the JSON array, so a row's position is also its
        // index into banners in onClick.
        String[] names = new String[banners.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = banners.getJSONObject(i).getString("name");
        }
        // Pictures are not fetched: each row shows a plain placeholder.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // A ColorDrawable has no size of its own and setCompoundDrawables draws with the
                // bounds as set, so they are given here: two lines tall and twice that wide, e.g.
                // a line height of 20 gives 80 by 40.
                ColorDrawable placeholder = new ColorDrawable(Color.LTGRAY);
                int size = view.getLineHeight() * 2;
                placeholder.setBounds(0, 0, size * 2, size);
                view.setCompoundDrawables(placeholder, null, null, null);
                return view;
            }
        };
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so it
        // ends only by a row click or the cancel button, and each reports to the callback once.
        new AlertDialog.Builder(context)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index picks the matching banner; page_url may come back empty,
                        // and that empty URL is still passed to openUrl, logged and reported.
                        JSONObject banner = banners.optJSONObject(which);
                        String pageUrl = banner.optString("page_url");
                        SystemUtils.openUrl(context, pageUrl);
                        MBILogManager.printBannerOpenLog(context, banner.optString("name"), banner.optString("position"),
                                banner.optString("pic_url"), pageUrl, configVer);
                        callback.onMsg(BANNER_OPEN, pageUrl);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onMsg(BANNER_CLOSE, "");
                    }
                })
                .setCancelable(false)
                .show();
    }
}
