/*
 * Stand-in for the Sogou input method's encryptor (not the real native library): AES-128 in CBC
 * mode from the JDK with a random IV put before the ciphertext, written out as Base64 text. The
 * speech-server stand-in reads it back with decrypt.
 */
package com.sohu.inputmethod.voice.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptIMEInterface {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private Cipher cipher;

	public static EncryptIMEInterface getInterface() {
		EncryptIMEInterface encryptor = new EncryptIMEInterface();
		try {
			encryptor.cipher = Cipher.getInstance(TRANSFORMATION);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return encryptor;
	}

	/** writes the encrypted text of source into dest and returns its length, or -1 */
	public int encryptSource(byte[] source, byte[] dest) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(source);
			byte[] both = Arrays.copyOf(iv, iv.length + sealed.length);
			System.arraycopy(sealed, 0, both, iv.length, sealed.length);
			byte[] text = Base64.getEncoder().encode(both);
			if (text.length > dest.length) {
				return -1;
			}
			System.arraycopy(text, 0, dest, 0, text.length);
			return text.length;
		} catch (GeneralSecurityException | RuntimeException e) {
			return -1;
		}
	}

	/** the text encryptSource encrypted, or null when it does not decrypt */
	public static String decrypt(String text) {
		try {
			byte[] both = Base64.getDecoder().decode(text);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(both, 0, 16));
			return new String(cipher.doFinal(both, 16, both.length - 16), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			return null;
		}
	}

	public void destroy() {
		cipher = null;
	}

	private static SecretKeySpec key() throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest("sogou voice stand-in".getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
