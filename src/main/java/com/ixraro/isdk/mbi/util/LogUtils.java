/*
 * Builds and stores analytics log records for the SDK. Each event has a get...Content method that
 * joins a timestamp, a shared block of device and app fields from getCommonContent, a numeric
 * event code, the fixed version "v1.8", the local IP and event-specific columns, all divided by
 * SEPARATOR. Some events also have a get...FirstLine method that builds a matching header.
 * printLogLine and printLogContent pick SD card or internal memory storage, make sure the log
 * directory exists, and write the text into a named file under it.
 */
package com.ixraro.isdk.mbi.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixraro.isdk.core.utils.AppInfoUtil;
import com.ixraro.isdk.mbi.constant.MBIConstant;
import com.ixraro.isdk.mbi.log.MBILog;
import com.ixraro.isdk.mbi.manager.MBIServiceManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class LogUtils {
	/**
	 * Column delimiter for every header and record built here. It is byte value 1, a non-printing
	 * control character, so commas or spaces inside values do not split columns.
	 */
	private static final char SEPARATOR = 0x01;

	/**
	 * Shared logger for the whole class. It is set once when the class loads, so every static
	 * method can log without setup.
	 */
	private static MBILog log;

	static {
		log = MBILog.getInstance();
	}
	
	/**
	 * Writes a record at most once per file name. The SD card is used when SDCardUtils reports it
	 * available, otherwise internal memory. When the SD branch fails, memory is not tried. Returns
	 * true only if the file was newly created and written.
	 */
	public static boolean printLogLine(Context context, String line, String fileName) {
		boolean result = false;
		if (SDCardUtils.isAvailable()) {
			result = printLogLineToSD(context, line, fileName);
		} else {
			result = printLogLineToME(context, line, fileName);
		}
		return result;
	}

	/**
	 * Same storage choice as printLogLine, but it goes through writeLogContent. That method also
	 * writes into a file that already exists, so repeated calls with one fileName keep succeeding.
	 */
	public static boolean printLogContent(Context context, String content, String fileName) {
		boolean result = false;
		if (SDCardUtils.isAvailable()) {
			result = printLogContentToSD(context, content, fileName);
		} else {
			result = printLogContentToME(context, content, fileName);
		}
		return result;
	}
	
	private static boolean printLogLineToSD(Context context, String line,
			String fileName) {
		boolean result = false;
		// An empty SD root path ends here with false, and memory storage is not tried instead.
		if (TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR)) {
			log.e("SDCARD_AbsolutePath is null");
		} else {
			if (FileUtils.isExistDir(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR)) {
				result = writeLogLine(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, line, fileName);
			} else {
				// Creates the memory and SD log directories together, whichever of the two is
				// missing. The result is not checked, so a failed create shows up later as
				// writeLogLine returning false after logging the exception.
				FileUtils.createMemoryAndSDCardDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
				result = writeLogLine(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, line, fileName);
			}
		}
		return result;
	}
	
	/**
	 * Content variant of printLogLineToSD: same SD root check and directory creation, but writes
	 * through writeLogContent.
	 */
	private static boolean printLogContentToSD(Context context, String content,
			String fileName) {
		boolean result = false;
		if (TextUtils.isEmpty(MBIConstant.DIR.SDCARD_DIR)) {
			log.e("SDCARD_AbsolutePath is null");
		} else {
			if (FileUtils.isExistDir(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR)) {
				result = writeLogContent(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, content, fileName);
			} else {
				FileUtils.createMemoryAndSDCardDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
				result = writeLogContent(MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR, content, fileName);
			}
		}
		return result;
	}
	
	/**
	 * Memory counterpart of printLogLineToSD. It makes the same checks against MEMORY_DIR and
	 * creates the same pair of directories, but writes under the memory log directory.
	 */
	private static boolean printLogLineToME(Context context, String line,
			String fileName) {
		boolean result = false;
		if (TextUtils.isEmpty(MBIConstant.DIR.MEMORY_DIR)) {
			log.e("MEMORY_AbsolutePath is null");
		} else {
			if (FileUtils.isExistDir(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR)) {
				result = writeLogLine(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, line, fileName);
			} else {
				FileUtils.createMemoryAndSDCardDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
				result = writeLogLine(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, line, fileName);
			}
		}
		return result;
	}
	
	/**
	 * Memory counterpart of printLogContentToSD, writing through writeLogContent under the memory
	 * log directory.
	 */
	private static boolean printLogContentToME(Context context, String content,
			String fileName) {
		boolean result = false;
		if (TextUtils.isEmpty(MBIConstant.DIR.MEMORY_DIR)) {
			log.e("MEMORY_AbsolutePath is null");
		} else {
			if (FileUtils.isExistDir(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR)) {
				result = writeLogContent(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, content, fileName);
			} else {
				FileUtils.createMemoryAndSDCardDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
				result = writeLogContent(MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR, content, fileName);
			}
		}
		return result;
	}
	
	/**
	 * Joins fileName under dirPath. Writes only when the file does not exist yet, so a name is
	 * written once. An existing file or any exception gives false, and exceptions are logged, not
	 * rethrown.
	 */
	private static boolean writeLogLine(String dirPath, String line,
			String fileName) {
		boolean result = false;
		try {
			File file = new File(dirPath + File.separator + fileName);
			if (!file.exists()) {
				// createNewFile returns false if the file appeared between the exists check and
				// this call; the write is then skipped and false is returned.
				if (file.createNewFile()) {
					FileUtils.write(file, line);
					log.d("write line success:" + line);
					result = true;
				} else {
					log.d("write line failure:" + line);
					result = false;
				}
			}
		} catch (Exception e) {
			log.e(e);
		}
		return result;
	}
	
	private static boolean writeLogContent(String dirPath, String content,
			String fileName) {
		boolean result = false;
		try {
			File file = new File(dirPath + File.separator + fileName);
			// A missing file is created, then written. An existing file is written again rather
			// than skipped, which is the one difference from writeLogLine.
			if (!file.exists()) {
				if (file.createNewFile()) {
					FileUtils.write(file, content);
					log.d("write line success:" + content);
					result = true;
				} else {
					log.d("write line failure:" + content);
					result = false;
				}
			} else {
				FileUtils.write(file, content);
				log.d("write content success:" + content);
				result = true;
			}
		} catch (Exception e) {
			log.e(e);
		}
		return result;
	}
	
	/**
	 * Header of the ten columns shared by every event, from time to isjailbreak. It has no
	 * trailing SEPARATOR, so each event header adds its own SEPARATOR before its extra columns.
	 */
	private static String getCommonFirstLine() {
		StringBuffer sb = new StringBuffer();
		sb.append("time");
		sb.append(SEPARATOR);
		sb.append("uuid");
		sb.append(SEPARATOR);
		sb.append("gamechannel");
		sb.append(SEPARATOR);
		sb.append("gameverion");
		sb.append(SEPARATOR);
		sb.append("operators");
		sb.append(SEPARATOR);
		sb.append("system");
		sb.append(SEPARATOR);
		sb.append("device");
		sb.append(SEPARATOR);
		sb.append("resolution");
		sb.append(SEPARATOR);
		sb.append("network");
		sb.append(SEPARATOR);
		sb.append("isjailbreak");
		return sb.toString();
	}

	/**
	 * Returns the shared middle block of a record. It starts with SEPARATOR so callers can append
	 * it right after the timestamp. The first value is MBIConstant.APP_KEY, followed by uuid,
	 * channel, app version, operator, OS version, device, resolution, network type and a root
	 * flag. Empty version, OS and network values become "-1", and the operator is always "-1".
	 */
	private static String getCommonContent(Context context) {
		// uuid
		String uuid = SystemUtils.getDeviceId(context);
		// gamechannel
		String gamechannel = AppInfoUtil.getMediaChannelID();
		// gameverion
		String gameTempVersion = SystemUtils.getAppVersionName(context);
		if (TextUtils.isEmpty(gameTempVersion)) {
			gameTempVersion = "-1";
		}
		// operators
		String operators = "-1";
		// system
		String gameTempSystem = SystemUtils.getSystemVersion();
		if (TextUtils.isEmpty(gameTempSystem)) {
			gameTempSystem = "-1";
		}
		// device
		String gameTempDevice = SystemUtils.getProduct() + " " + SystemUtils.getModel();
		if (TextUtils.isEmpty(gameTempDevice)) {
			gameTempDevice = "-1";
		}
		// resolution
		int gameTempScreenHeight = SystemUtils.getScreenHeightSize(MBIServiceManager.getContext());
		int gameTempScreenWidth = SystemUtils.getScreenWidthSize(MBIServiceManager.getContext());
		// Puts the smaller side first so the value does not depend on orientation. A landscape
		// reading of width 1920 and height 1080 becomes "1080*1920".
		if (gameTempScreenWidth > gameTempScreenHeight) {
			int temp = gameTempScreenWidth;
			gameTempScreenWidth = gameTempScreenHeight;
			gameTempScreenHeight = temp;
		}
		String resolution = gameTempScreenWidth + "*" + gameTempScreenHeight;
		if (TextUtils.isEmpty(resolution)) {
			resolution = "-1";
		}
		// network
		String network = NetWorkUtils.getNetType(context);
		if (TextUtils.isEmpty(network)) {
			network = "-1";
		}
		// isJailBreakStr
		int gameTempIsJailBreak = SystemUtils.getRootAhth() ? 1 : 0;
		// The leading SEPARATOR means the block never begins with a value. The root flag is
		// written as 1 when getRootAhth is true and 0 otherwise.
		return SEPARATOR + MBIConstant.APP_KEY + SEPARATOR + uuid + SEPARATOR
				+ gamechannel + SEPARATOR + gameTempVersion + SEPARATOR
				+ operators + SEPARATOR + gameTempSystem + SEPARATOR
				+ gameTempDevice + SEPARATOR + resolution + SEPARATOR
				+ network + SEPARATOR + gameTempIsJailBreak;
	}
	
	// 激活日志格式
	public static String getActiveFirstLine() {
		// Activation header: the common header plus code, version and ip.
		StringBuffer sb = new StringBuffer();
		sb.append(getCommonFirstLine());
		// code
		sb.append(SEPARATOR);
		sb.append("code");
		// version
		sb.append(SEPARATOR);
		sb.append("version");
		// ip
		sb.append(SEPARATOR);
		sb.append("ip");
		return sb.toString();
	}

	/**
	 * Activation record, event code 1001. Layout: formatted time, common block, 1001, "v1.8",
	 * local IP, then the device time zone. A date that formats to empty becomes "-1".
	 */
	public static String getActiveContent(Context context) {
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1001");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}
	
	// SDK启动日志格式
	public static String getSDKStartFirstLine() {
		// SDK start header, with the same columns as the activation header.
		StringBuffer sb = new StringBuffer();
		sb.append(getCommonFirstLine());
		// code
		sb.append(SEPARATOR);
		sb.append("code");
		// version
		sb.append(SEPARATOR);
		sb.append("version");
		// ip
		sb.append(SEPARATOR);
		sb.append("ip");
		return sb.toString();
	}
	/**
	 * SDK start record, code 1003. It has the same columns as activation, plus the total memory in
	 * MB from SystemUtils after the time zone.
	 */
	public static String getSDKStartContent(Context context) {
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1003");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getDeviceTimeZone());
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getMemoryTotalMB(context));
		return sb.toString();
	}
	
	// 充值按钮日志格式
	public static String getRechargeButFirstLine() {
		// Recharge header: the activation header plus rechargeresult and payamount.
		StringBuffer sb = new StringBuffer();
		sb.append(getCommonFirstLine());
		// code
		sb.append(SEPARATOR);
		sb.append("code");
		// version
		sb.append(SEPARATOR);
		sb.append("version");
		// ip
		sb.append(SEPARATOR);
		sb.append("ip");
		// rechargeresult
		sb.append(SEPARATOR);
		sb.append("rechargeresult");
		// payamount
		sb.append(SEPARATOR);
		sb.append("payamount");
		return sb.toString();
	}
	
	/**
	 * Recharge button record, code 1004. After the IP come result, payAmount, rechargeSDKType and
	 * the time zone. payAmount is appended as Java float text, so 6 becomes "6.0".
	 */
	public static String getRechargeButContent(Context context, int result, float payAmount, String rechargeSDKType) {
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1004");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		// rechargeresult
		sb.append(SEPARATOR);
		sb.append(result);
		sb.append(SEPARATOR);
		sb.append(payAmount);
		sb.append(SEPARATOR);
		sb.append(rechargeSDKType);
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}
	
	
	// 邀请按钮日志格式
	public static String getInvitationButFirstLine() {
		// Invitation button header, with the same columns as the activation header.
		StringBuffer sb = new StringBuffer();
		sb.append(getCommonFirstLine());
		// code
		sb.append(SEPARATOR);
		sb.append("code");
		// version
		sb.append(SEPARATOR);
		sb.append("version");
		// ip
		sb.append(SEPARATOR);
		sb.append("ip");
		return sb.toString();
	}
	/**
	 * Invitation button record, code 1005, with invitationid and then the time zone after the IP.
	 * A null invitationid is appended as the text "null", as StringBuffer does for any null String
	 * passed to append in these builders.
	 */
	public static String getInvitationButContent(Context context, String invitationid) {
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1005");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
        sb.append(SEPARATOR);
        sb.append(invitationid);
        sb.append(SEPARATOR);
        sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}
	
	// 邀请成功日志格式
	public static String getInvitationFirstLine() {
		// Invitation success header, adding invitationid and invitationnum.
		StringBuffer sb = new StringBuffer();
		sb.append(getCommonFirstLine());
		// code
		sb.append(SEPARATOR);
		sb.append("code");
		// version
		sb.append(SEPARATOR);
		sb.append("version");
		// ip
		sb.append(SEPARATOR);
		sb.append("ip");
		// invitationid
		sb.append(SEPARATOR);
		sb.append("invitationid");
		// invitationnum
		sb.append(SEPARATOR);
		sb.append("invitationnum");
		return sb.toString();
	}
	/**
	 * Invitation success record, code 1006. After the IP come invitationid, invitationnum as
	 * decimal text, rdInviteCode and the time zone.
	 */
	public static String getInvitationContent(Context context, String invitationid, int invitationnum, String rdInviteCode) {
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1006");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		sb.append(SEPARATOR);
		sb.append(invitationid);
		sb.append(SEPARATOR);
		sb.append(invitationnum);
		sb.append(SEPARATOR);
		sb.append(rdInviteCode);
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}
	
	// google广告
	public static String getAdwordsContent(Context context,String referrerStr) throws UnsupportedEncodingException {
		// Ad referrer record, code 1000. The referrer is a query-style string such as
		// "net=src&cid=12&kw=a%20b". Its parameters fill seven columns before the time zone.
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		StringBuffer sb = new StringBuffer();
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1000");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		
		// Each "&"-separated segment is split at its first "=". The key is upper-cased before
		// decoding, so the lookups below find NET, CID and the rest whatever their case in the
		// referrer. Values keep their case, and a repeated key keeps its last value.
		String[] strArray = referrerStr.split("&");
    	Map<String, String> urlParamMap = new LinkedHashMap<String, String>();
    	for (int i = 0; i < strArray.length; i++) {
    		// A segment without "=" is skipped. An empty referrer is one such segment, so every
    		// field below is "-1".
    		int equalIndex = strArray[i].indexOf("=");
    		if (equalIndex == -1) {
    			continue;
    		}
    		String key = strArray[i].substring(0, equalIndex).toUpperCase();
    		String value = strArray[i].substring(equalIndex+1);
    		// URLDecoder turns "+" and "%20" into spaces. A malformed escape such as "%zz" throws
    		// IllegalArgumentException, which this method does not catch.
    		urlParamMap.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		String net = urlParamMap.get("NET");
		net = TextUtils.isEmpty(net) ? "-1" : net;
		// Maps the network code to a name, ignoring case: src gives search, dis gives display, ytb
		// gives youtube and uni gives universal. Anything else, or a missing NET, gives "-1". For
		// "net=src&cid=12&kw=a%20b" the columns are search, 12, -1, a b, -1, -1, -1.
		String net_v = "-1";
		if (net.equalsIgnoreCase("src")) {
			net_v = "search";
		} else if (net.equalsIgnoreCase("dis")) {
			net_v = "display";
		} else if (net.equalsIgnoreCase("ytb")) {
			net_v = "youtube";
		} else if (net.equalsIgnoreCase("uni")) {
			net_v = "universal";
		}
		String cid = urlParamMap.get("CID");
		cid = TextUtils.isEmpty(cid) ? "-1" : cid;
		String ag = urlParamMap.get("AG");
		ag = TextUtils.isEmpty(ag) ? "-1" : ag;
		String kw = urlParamMap.get("KW");
		kw = TextUtils.isEmpty(kw) ? "-1" : kw;
		String pl = urlParamMap.get("PL");
		pl = TextUtils.isEmpty(pl) ? "-1" : pl;
		String intStr = urlParamMap.get("INT");
		intStr = TextUtils.isEmpty(intStr) ? "-1" : intStr;
		
		String oth = urlParamMap.get("OTH");
		oth = TextUtils.isEmpty(oth) ? "-1" : oth;
		
		// Columns are appended in this order: network name, CID, AG, KW, PL, INT, OTH, then the
		// time zone.
		sb.append(SEPARATOR);
		sb.append(net_v);
		sb.append(SEPARATOR);
        sb.append(cid);
        sb.append(SEPARATOR);
        sb.append(ag);
        sb.append(SEPARATOR);
        sb.append(kw);
        sb.append(SEPARATOR);
        sb.append(pl);
        sb.append(SEPARATOR);
        sb.append(intStr);
		sb.append(SEPARATOR);
		sb.append(oth);
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}

	/**
	 * Token record, code 1007. Unlike the other records, the time zone comes before the
	 * event-specific value, and tokenState is the last column.
	 */
	public static String getTokenContent(String tokenState, Context context) {
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1007");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
        sb.append(SEPARATOR);
        sb.append(SystemUtils.getDeviceTimeZone());
		// type
		sb.append(SEPARATOR);
		sb.append(tokenState);
		return sb.toString();
	}
	
	/**
	 * Bind record, code 1008. The column order differs from the parameter order: vipName,
	 * vipEmail, vipid, vipMobile, vipQQ, time zone, oldVIPName, bindSDKType, bindResult.
	 */
	public static String getBindContent(Context context, String vipid, String vipName, String vipEmail, String vipMobile, String vipQQ, String oldVIPName, String bindSDKType, String bindResult) {
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1008");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		sb.append(SEPARATOR);
		sb.append(vipName);
		sb.append(SEPARATOR);
		sb.append(vipEmail);
		sb.append(SEPARATOR);
		sb.append(vipid);
		sb.append(SEPARATOR);
		sb.append(vipMobile);
		sb.append(SEPARATOR);
		sb.append(vipQQ);
		sb.append(SEPARATOR);
        sb.append(SystemUtils.getDeviceTimeZone());
		sb.append(SEPARATOR);
		sb.append(oldVIPName);
		sb.append(SEPARATOR);
		sb.append(bindSDKType);
		sb.append(SEPARATOR);
		sb.append(bindResult);
		return sb.toString();
	}
	
	/**
	 * Unbind record, code 1009. After the IP come vipName, vipid, userName, bindSDKType and the
	 * time zone.
	 */
	public static String getUnBindContent(Context context, String userName, String vipName, String vipid, String bindSDKType) {
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1009");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		sb.append(SEPARATOR);
		sb.append(vipName);
		sb.append(SEPARATOR);
		sb.append(vipid);
		sb.append(SEPARATOR);
		sb.append(userName);
		sb.append(SEPARATOR);
		sb.append(bindSDKType);
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}
	
	/**
	 * Account switch record, code 1010. After the IP come vipName, vipid, bigoption and the time
	 * zone.
	 */
	public static String getSwitchContent(Context context, String vipid, String vipName, String bigoption) {
	    String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	    if (TextUtils.isEmpty(nowTime)) {
	      nowTime = "-1";
	    }
	    StringBuffer sb = new StringBuffer();
	    sb.append(nowTime);
	    sb.append(getCommonContent(context));
	    // code
	    sb.append(SEPARATOR);
	    sb.append("1010");
	    // version
	    sb.append(SEPARATOR);
	    sb.append("v1.8");
	    // ip
	    sb.append(SEPARATOR);
	    sb.append(NetWorkUtils.getLocalIpAddress(context));
	    sb.append(SEPARATOR);
	    sb.append(vipName);
	    sb.append(SEPARATOR);
	    sb.append(vipid);
	    sb.append(SEPARATOR);
	    sb.append(bigoption);
	    sb.append(SEPARATOR);
	    sb.append(SystemUtils.getDeviceTimeZone());
	    return sb.toString();
	  }
	
	/**
	 * 游戏关键事件上报
	 * @param context
	 * @param eventId
	 * @return
	 */
	public static String getGameEventContent(Context context, String eventId) {
		// The caller's eventId fills the code column, so this record has no fixed code. The only
		// column after the IP is the time zone.
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// event id in place of the code
		sb.append(SEPARATOR);
		sb.append(eventId);
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
        sb.append(SEPARATOR);
        sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}
	
	/**
	 * 开启推荐小框 
	 * @param context
	 * @param vipid not written to the log
	 * @param vipName
	 * @param resource
	 * @param addAppListSize
	 * @param addAppListIDs
	 * @return
	 */
	public static String getOpenBannerContent(Context context, String vipid, String vipName, String resource, String addAppListSize, String addAppListIDs) {
		// Event code 1011. Columns after ip: vipName, resource, addAppListSize, addAppListIDs,
		// time zone.
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1011");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		sb.append(SEPARATOR);
		sb.append(vipName);
		sb.append(SEPARATOR);
		sb.append(resource);
		sb.append(SEPARATOR);
		sb.append(addAppListSize);
		sb.append(SEPARATOR);
		sb.append(addAppListIDs);
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}
	
	/**
	 * 点击推荐小框
	 * @param context
	 * @param vipid not written to the log
	 * @param vipName
	 * @param clickIDs
	 * @return
	 */
	public static String getClickBannerContent(Context context, String vipid, String vipName, String clickIDs) {
		// Code 1012. After the IP come vipName, clickIDs and the time zone.
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1012");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		sb.append(SEPARATOR);
		sb.append(vipName);
		sb.append(SEPARATOR);
		sb.append(clickIDs);
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}
	
	/**
	 * Share record, code 1013. After the IP come vipName, vipid, description and the time zone.
	 */
	public static String getShareContent(Context context, String vipid,
			String vipName, String description) {
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1013");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		sb.append(SEPARATOR);
		sb.append(vipName);
		sb.append(SEPARATOR);
		sb.append(vipid);
		sb.append(SEPARATOR);
		sb.append(description);
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}
	
	/**
	 * Same columns as getShareContent; only the code, 1014, tells the two records apart.
	 */
	public static String getFinishShareContent(Context context, String vipid,
			String vipName, String description) {
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1014");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		sb.append(SEPARATOR);
		sb.append(vipName);
		sb.append(SEPARATOR);
		sb.append(vipid);
		sb.append(SEPARATOR);
		sb.append(description);
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}
	
	/**
	 * 点击帮助 log
	 * @param context
	 * @param vipid
	 * @param vipName not written to the log
	 * @param helpSubCmd
	 * @return
	 */
	public static String getAskHelpContent(Context context, String vipid,
			String vipName, String helpSubCmd) {
		// Help click record, code 1015. After the IP come vipid, helpSubCmd and the time zone.
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1015");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		sb.append(SEPARATOR);
		sb.append(vipid);
		// helpSubCmd
		sb.append(SEPARATOR);
		sb.append(helpSubCmd);
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}
	
	/**
	 * 点击提问
	 * @param context
	 * @param vipid
	 * @param vipName not written to the log
	 * @param replyStr
	 * @param helpSessionId
	 * @return
	 */
	public static String getAnswerHelpContent(Context context, String vipid,
			String vipName, String replyStr, String helpSessionId) {
		// Question record, code 1016. After the IP come vipid, replyStr, helpSessionId and the
		// time zone.
		String nowTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (TextUtils.isEmpty(nowTime)) {
			nowTime = "-1";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(nowTime);
		sb.append(getCommonContent(context));
		// code
		sb.append(SEPARATOR);
		sb.append("1016");
		// version
		sb.append(SEPARATOR);
		sb.append("v1.8");
		// ip
		sb.append(SEPARATOR);
		sb.append(NetWorkUtils.getLocalIpAddress(context));
		sb.append(SEPARATOR);
		sb.append(vipid);
		sb.append(SEPARATOR);
		sb.append(replyStr);
		sb.append(SEPARATOR);
		sb.append(helpSessionId);
		sb.append(SEPARATOR);
		sb.append(SystemUtils.getDeviceTimeZone());
		return sb.toString();
	}
}
