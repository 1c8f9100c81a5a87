package com.evrovan.speech.recorder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	public DeviceInfo(TelephonyManager telephony, ConnectivityManager connectivity, Context context) {
	}

	public String getDeviceId() {
		return "";
	}

	public int isRandomId() {
		return 0;
	}
}
