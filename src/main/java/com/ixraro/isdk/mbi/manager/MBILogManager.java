/*
 * Turns SDK events into lines in per-event log files through LogUtils and triggers an upload after
 * each write. Every public method picks its event's file name and header and then goes through
 * print; the three constants name files that MBIServiceManager.init writes itself.
 */
package com.ixraro.isdk.mbi.manager;

import android.content.Context;

import com.ixraro.isdk.mbi.util.LogUtils;

/**
 * MBI event logs: each event goes to its own file (header line first, once, where LogUtils has
 * one), then the new lines are uploaded.
 */
public class MBILogManager {
	static final String ACTIVE_LOG = "active.log";
	static final String SDK_START_LOG = "sdk_start.log";
	static final String ADWORDS_LOG = "adwords.log";

	/**
	 * 写一行日志: 文件不存在时先写表头(firstLine 为 null 时没有表头), 再追加内容, 然后上传
	 */
	static boolean print(Context context, String firstLine, String content, String fileName) {
		// Within this package, headers come with the active, SDK start, invitation button,
		// invitation and recharge button logs; every other event writes content only.
		if (firstLine != null) {
			LogUtils.printLogLine(context, firstLine, fileName);
		}
		boolean result = LogUtils.printLogContent(context, content, fileName);
		// An upload is queued after every write, whether the write succeeded or not; it returns
		// early until init has set the upload URL.
		MBIServiceManager.getInstance().upload();
		// The result reports only the content write; init uses it to decide whether activation has
		// been logged.
		return result;
	}

	public static void printGetTokenLog(Context context, String uid) {
		// Unlike the other events, this content helper takes the uid before the Context.
		print(context, null, LogUtils.getTokenContent(uid, context), "token.log");
	}

	public static void printGameEventLog(Context context, String gameEventLogName) {
		print(context, null, LogUtils.getGameEventContent(context, gameEventLogName), "game_event.log");
	}

	/**
	 * The config version goes to vipid, which is not written.
	 */
	public static void printBannerOpenLog(Context context, String bannerADName, String bannerADPosName, String bannerADPicPath, String bannerADPageUrl, String configVer) {
		// Arguments reach LogUtils in a different order than received: configVer first, then name,
		// picture path, position name and page URL.
		print(context, null, LogUtils.getOpenBannerContent(context, configVer, bannerADName, bannerADPicPath, bannerADPosName, bannerADPageUrl), "banner_open.log");
	}

	/**
	 * The platform's oid takes the social-account column vipQQ; gender and ageRange the rest.
	 */
	public static void printBindLog(Context context, String accountType, String uid, String result, String oid, String name, String email, String gender, String ageRange) {
		// Reordered for LogUtils as uid, name, email, gender, oid, ageRange, account type and
		// result.
		print(context, null, LogUtils.getBindContent(context, uid, name, email, gender, oid, ageRange, accountType, result), "bind.log");
	}

	public static void printUnBindLog(Context context, String accountType, String uid, String result, String oid) {
		// Reordered as oid, result, uid and account type.
		print(context, null, LogUtils.getUnBindContent(context, oid, result, uid, accountType), "unbind.log");
	}

	public static void printSwitchLog(Context context, String accountType, String uid, String result) {
		print(context, null, LogUtils.getSwitchContent(context, uid, result, accountType), "switch.log");
	}

	public static void printShareLog(Context context, String locationId, String platform, String uid) {
		// The share and finish-share logs both pass uid, platform and location id, in that order.
		print(context, null, LogUtils.getShareContent(context, uid, platform, locationId), "share.log");
	}

	public static void printFinishShareLog(Context context, String locationId, String platform, String uid) {
		print(context, null, LogUtils.getFinishShareContent(context, uid, platform, locationId), "finish_share.log");
	}

	public static void printInvitationButLog(Context context, String uid) {
		print(context, LogUtils.getInvitationButFirstLine(), LogUtils.getInvitationButContent(context, uid), "invitation_but.log");
	}

	public static void printInvitationLog(Context context, String requestId, int friendsCount, String uid) {
		print(context, LogUtils.getInvitationFirstLine(), LogUtils.getInvitationContent(context, requestId, friendsCount, uid), "invitation.log");
	}

	public static void printAskHelpLog(Context context, String locationId, String platform, String uid) {
		print(context, null, LogUtils.getAskHelpContent(context, uid, platform, locationId), "ask_help.log");
	}

	public static void printAnswerHelpLog(Context context, String locationId, String platform, String uid, String helpSessionId) {
		// The help session id is appended after the same three fields that ask-help passes.
		print(context, null, LogUtils.getAnswerHelpContent(context, uid, platform, locationId, helpSessionId), "answer_help.log");
	}

	public static void printRechargeButLog(Context context, int status, float payAmount, String uid) {
		// Status and amount are passed through unchanged; this log and the two invitation logs
		// carry headers.
		print(context, LogUtils.getRechargeButFirstLine(), LogUtils.getRechargeButContent(context, status, payAmount, uid), "recharge_but.log");
	}
}
