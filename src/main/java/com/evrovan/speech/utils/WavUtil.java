package com.evrovan.speech.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public class WavUtil {
	public static void constructWav(OutputStream out, ByteOrder order, byte[] pcm) throws IOException {
	}
}
