/*
 * Reports the device's network state: the first IPv4 address that is not loopback, and the
 * lower-cased type name of the active connected network.
 */
package com.ixraro.isdk.mbi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络信息
 */
public class NetWorkUtils {
	/**
	 * 本机第一个非回环 IPv4 地址, 没有时返回 "-1"
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			// Interfaces and their addresses are scanned in enumeration order and the first match
			// wins; any exception is printed and falls through to "-1".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "-1";
	}

	/**
	 * 网络类型: wifi、mobile 等(小写), 无网络或类型名未知时返回 ""
	 */
	public static String getNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager, no active network, or a network that is not connected all
		// end in the empty string.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		return info.getTypeName() == null ? "" : info.getTypeName().toLowerCase();
	}
}
