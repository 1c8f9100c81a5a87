/*
 * Stands in for the microphone through Robolectric's ShadowAudioRecord: speak loads a WAV's
 * samples and registers the Voice as the source provider, get remembers the AudioRecord being
 * opened, and readInShortArray hands out the speech and then zeros. read counts every sample
 * handed out, speech or silence, and spoken turns true once all of the speech is out.
 */
package com.zenlanor.speechengine;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** The microphone the tests speak into: a WAV file's samples as fast as they are read, then silence at the microphone's pace. */
final class Voice implements ShadowAudioRecord.AudioRecordSource, ShadowAudioRecord.AudioRecordSourceProvider {
    final short[] speech;
    /**
     * Written by the recording thread and read by the test thread, hence volatile.
     */
    volatile int read;
    volatile AudioRecord record;

    private Voice(short[] speech) {
        this.speech = speech;
    }

    /** what AudioRecord hears from now on: the test resource, a 16 kHz mono WAV */
    static Voice speak(String resource) throws Exception {
        Voice voice = new Voice(samples(resource));
        ShadowAudioRecord.setSourceProvider(voice);
        return voice;
    }

    static short[] samples(String resource) throws Exception {
        try (InputStream in = Voice.class.getClassLoader().getResourceAsStream(resource)) {
            byte[] wav = in.readAllBytes();
            // Skips the 44-byte header and reads little-endian 16-bit samples; for example, a
            // 56044-byte file gives 28000 samples.
            short[] samples = new short[(wav.length - 44) / 2];
            ByteBuffer.wrap(wav, 44, samples.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            return samples;
        }
    }

    boolean spoken() {
        return read >= speech.length;
    }

    @Override
    public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
        record = audioRecord;
        return this;
    }

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        // read can pass the speech's length once silence has been counted, so it is clamped to
        // keep the copy in bounds.
        int from = Math.min(read, speech.length);
        int heard = Math.min(size, speech.length - from);
        System.arraycopy(speech, from, data, offset, heard);
        Arrays.fill(data, offset + heard, offset + size, (short) 0);
        if (heard < size) {
            try {
                // Only the silent part is paced at 16 kHz: 320 zeros sleep 20 ms, while speech
                // returns at once.
                Thread.sleep((size - heard) * 1000L / 16000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Counts the whole request, silence included, so read can exceed speech.length.
        read += size;
        return size;
    }
}
