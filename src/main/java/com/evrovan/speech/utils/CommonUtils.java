package com.evrovan.speech.utils;

public class CommonUtils {
	public static int playAudio(byte[] data) {
		return -1;
	}
}
