package com.ixraro.isdk.mbi.constant;

/**
 * MBI 配置: app key 与日志目录(由 MBIServiceManager.init 设置)
 */
public class MBIConstant {
	public static String APP_KEY = "";

	public static class DIR {
		/** SD 卡根目录 */
		public static String SDCARD_DIR = "";
		/** 内存根目录 */
		public static String MEMORY_DIR = "";
		/** SD 卡游戏日志目录 */
		public static String SDCARD_CMBI_GAME_LOG_DIR = "";
		/** 内存游戏日志目录 */
		public static String MEMORY_CMBI_GAME_LOG_DIR = "";
	}
}
