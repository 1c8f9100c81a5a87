/*
 * Stand-in for the Sogou input method's encryptor (not the real native library).
 */
package com.sohu.inputmethod.voice.encrypt;

public class EncryptIMEInterface {
	public static EncryptIMEInterface getInterface() {
		return new EncryptIMEInterface();
	}

	public int encryptSource(byte[] source, byte[] dest) {
		return 0;
	}

	public void destroy() {
	}
}
