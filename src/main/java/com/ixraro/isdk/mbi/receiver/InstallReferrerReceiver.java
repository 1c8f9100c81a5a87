package com.ixraro.isdk.mbi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixraro.isdk.mbi.util.SPUtils;

/**
 * Google Play 安装来源广播 (com.android.vending.INSTALL_REFERRER): 保存 referrer, MBI 初始化时写成 google 广告日志
 * Keeps the Play Store's install referrer; MBI init turns it into the Google ads line.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SPUtils.setReferrerSP(context, intent.getStringExtra("referrer"));
	}
}
