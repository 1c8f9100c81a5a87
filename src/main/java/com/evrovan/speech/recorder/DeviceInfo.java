package com.evrovan.speech.recorder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evrovan.speech.utils.DeviceUtils;

/**
 * The id a session gives the recognition server for this device: the Android ID, or a random id
 * when the device has none.
 */
public class DeviceInfo {
	private String deviceId;
	private boolean randomId;

	public DeviceInfo(TelephonyManager telephony, ConnectivityManager connectivity, Context context) {
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		randomId = DeviceUtils.isRepeatedChar(deviceId, '0');
		if (randomId) {
			deviceId = DeviceUtils.getRandomId();
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	/** 1 when the id is a random one, else 0 */
	public int isRandomId() {
		return randomId ? 1 : 0;
	}
}
