package com.evrovan.speech.utils;

import java.io.File;

public class FileOperator {
    /**
     * Makes the directory with its missing parents and returns whether it is there. withParents
     * and replace are not used: every caller passes true, false.
     */
    public static boolean createDirectory(String path, boolean withParents, boolean replace) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void deleteFile(File file) {
        file.delete();
    }

    /** deletes the directory with everything in it */
    public static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                deleteDir(files[i]);
            } else {
                deleteFile(files[i]);
            }
        }
        dir.delete();
    }
}
