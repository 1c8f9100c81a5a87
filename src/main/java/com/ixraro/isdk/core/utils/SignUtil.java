/*
 * Hashes text with MD5 over its UTF-8 bytes and returns the result as hex.
 */
package com.ixraro.isdk.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名工具
 */
public class SignUtil {
    /**
     * @return 32 位小写十六进制 MD5
     */
    public static String stringToMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps bytes unsigned, so -1 prints as "ff"; the sixteen digest
                // bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e);
            return "";
        }
    }
}
