/*
 * Creates the MBI log directories and appends lines to log files; the external directory is made
 * only when SDCardUtils reports storage mounted and writable.
 */
package com.ixraro.isdk.mbi.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * MBI 日志文件操作
 */
public class FileUtils {
	/**
	 * 创建内存和 SD 卡日志目录(SD 卡不可用时只创建内存目录)
	 */
	public static void createMemoryAndSDCardDir(Context context, String memoryDir, String sdcardDir) {
		if (!TextUtils.isEmpty(memoryDir)) {
			new File(memoryDir).mkdirs();
		}
		if (!TextUtils.isEmpty(sdcardDir) && SDCardUtils.isAvailable()) {
			new File(sdcardDir).mkdirs();
		}
	}

	public static boolean isExistDir(String dir) {
		return !TextUtils.isEmpty(dir) && new File(dir).isDirectory();
	}

	/**
	 * 在文件末尾追加一行
	 */
	public static void write(File file, String str) throws IOException {
		// Append mode keeps earlier lines, and the finally block closes the writer even when a
		// write fails.
		Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
		try {
			writer.write(str);
			writer.write("\n");
		} finally {
			writer.close();
		}
	}
}
