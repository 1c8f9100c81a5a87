/*
 * Maps a format code to a sample rate in Hz: 0 and 3 give 16000, 2 gives 8000, and any other code
 * gives 0.
 */
package com.evrovan.speech.utils;

public class SampleRates {
    public static final int getSampleRate(int format) {
        switch (format) {
            case 0:
            case 3:
                return 16000;
            case 1:
            default:
                return 0;
            case 2:
                return 8000;
        }
    }
}
