package com.evrovan.speech.utils;

import java.io.File;

public class FileOperator {
	public static boolean createDirectory(String path, boolean a, boolean b) {
		return new File(path).mkdirs();
	}

	public static void deleteFile(File file) {
		file.delete();
	}

	public static void deleteDir(File dir) {
		dir.delete();
	}
}
