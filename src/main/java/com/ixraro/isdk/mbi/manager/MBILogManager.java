package com.ixraro.isdk.mbi.manager;

import android.content.Context;

public class MBILogManager {
	public static void printGetTokenLog(Context context, String uid) {
	}

	public static void printGameEventLog(Context context, String gameEventLogName) {
	}

	public static void printBannerOpenLog(Context context, String bannerADName, String bannerADPosName, String bannerADPicPath, String bannerADPageUrl, String configVer) {
	}

	public static void printBindLog(Context context, String accountType, String uid, String result, String oid, String name, String email, String gender, String ageRange) {
	}

	public static void printUnBindLog(Context context, String accountType, String uid, String result, String oid) {
	}

	public static void printSwitchLog(Context context, String accountType, String uid, String result) {
	}

	public static void printShareLog(Context context, String locationId, String platform, String uid) {
	}

	public static void printFinishShareLog(Context context, String locationId, String platform, String uid) {
	}

	public static void printInvitationButLog(Context context, String uid) {
	}

	public static void printInvitationLog(Context context, String requestId, int friendsCount, String uid) {
	}

	public static void printAskHelpLog(Context context, String locationId, String platform, String uid) {
	}

	public static void printAnswerHelpLog(Context context, String locationId, String platform, String uid, String helpSessionId) {
	}

	public static void printRechargeButLog(Context context, int status, float payAmount, String uid) {
	}
}
