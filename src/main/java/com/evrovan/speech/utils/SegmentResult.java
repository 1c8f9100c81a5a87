package com.evrovan.speech.utils;

/**
 * What AudioSegmenter.process found in one chunk: whether speech is on, and whether the utterance
 * ended in it.
 */
public class SegmentResult {
    public boolean valid;
    public boolean endReached;
    public boolean inSpeech;

    public SegmentResult(AudioSegmenter segmenter) {
    }
}
