package com.evrovan.speech.utils;

public class SegmentResult {
	public boolean valid;
	public boolean endReached;
	public boolean inSpeech;

	public SegmentResult(AudioSegmenter segmenter) {
	}
}
