/*
 * Stand-in for the Sogou input method's Speex codec (not the real native library).
 */
package com.sohu.inputmethod.voice.encode;

public class SpeexIMEInterface {
	public long open(int mode, int quality, int complexity, int vbr, byte[] state) {
		return 1;
	}

	public int getDestSize(boolean lowRate, int samples, byte[] state) {
		return 0;
	}

	public int encodeToRaw(short[] pcm, byte[] dest, boolean lowRate, byte[] state) {
		return 0;
	}

	public void close(byte[] state) {
	}
}
