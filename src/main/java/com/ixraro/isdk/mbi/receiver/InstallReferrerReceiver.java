package com.ixraro.isdk.mbi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixraro.isdk.mbi.util.SPUtils;

/**
 * Keeps the Play Store's install referrer; MBI init turns it into the Google ads line.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SPUtils.setReferrerSP(context, intent.getStringExtra("referrer"));
	}
}
