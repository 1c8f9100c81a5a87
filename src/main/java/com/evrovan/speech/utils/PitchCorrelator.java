package com.evrovan.speech.utils;

public class PitchCorrelator {
	public PitchCorrelator(int blockSize, int blockLen, double lhRatio, double decayRatio, double energyThreshold,
			int lag, AudioSegmenter segmenter) {
	}

	public int correlate(short[] data, int offset, int length, int count) {
		return 0;
	}

	public void reset() {
	}
}
