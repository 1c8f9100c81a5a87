/*
 * Exercises SG_SpeechAPI's playback under Robolectric, borrowing SpeechRecognitionTest's setUp,
 * tearDown and recognise so that a real recording exists to play. A ShadowAudioTrack listener adds
 * the byte length of every write to played. Each test then waits for a SET_AUDIO_PLAYOVER or
 * SET_AUDIO_DECODEERROR message to Unity and compares played with the bytes that should have
 * reached the track.
 */
package com.zenlanor.speechengine;

import static com.zenlanor.speechengine.SpeechRecognitionTest.awaitMessage;
import static com.zenlanor.speechengine.SpeechRecognitionTest.speech;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventurers.google.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** Unity -> SG_SpeechAPI: the recorded buffer, playback and the debug WAV. */
@RunWith(RobolectricTestRunner.class)
public class SpeechAudioTest {
    private final AtomicInteger played = new AtomicInteger();
    /**
     * Counts bytes, not samples: each 16-bit sample written adds 2.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener track = (audioTrack, data, format) -> played.addAndGet(data.length);
    private final SpeechRecognitionTest recognition = new SpeechRecognitionTest();

    @Before
    public void setUp() {
        // The recognition setup runs first so that the singleton is reset and the receiver named
        // before anything can play; tearDown undoes the two steps in reverse order.
        recognition.setUp();
        ShadowAudioTrack.addAudioDataListener(track);
    }

    @After
    public void tearDown() throws InterruptedException {
        ShadowAudioTrack.removeAudioDataListener(track);
        recognition.tearDown();
    }

    @Test
    public void theBufferOfARecognitionPlaysBackAsThePcmOfTheRecording() throws Exception {
        Voice voice = recognition.recognise(true);

        SG_SpeechAPI._PlayAudioBuffer(SG_SpeechAPI._GetAudioBuffer());
        awaitMessage("ProcessEvent(SET_AUDIO_PLAYOVER)");
        // voice.read counts every sample handed to the recorder, including the trailing silence,
        // at 2 bytes each; for example, 30000 samples read must play as 60000 bytes.
        assertEquals(voice.read * 2, played.get());
    }

    @Test
    public void theDebugWavPlaysByItsStoredPath() throws Exception {
        short[] samples = Voice.samples(SpeechRecognitionTest.WAV);
        // The samples become bytes in the platform's own order, so samples.length * 2 bytes are
        // saved, and the same count must later reach the track.
        ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.nativeOrder());
        pcm.asShortBuffer().put(samples);
        SG_SpeechAPI.GetInstance().saveDataToSDCardForDebug(pcm.array(), true);

        SG_SpeechAPI._PlayAudio("");
        awaitMessage("ProcessEvent(SET_AUDIO_PLAYOVER)");
        // The whole saved PCM, and nothing more, must have been written to the audio track.
        assertEquals(pcm.capacity(), played.get());
        // Removes the right_ files the save left under /sdcard/research/voice/ so that they don't
        // carry into later tests.
        for (File wav : new File("/sdcard/research/voice/").listFiles((dir, name) -> name.startsWith("right_"))) {
            wav.delete();
        }
    }

    @Test
    public void nothingToPlayGivesTheDecodeError() throws Exception {
        // No recording has happened yet, so there is no buffer to fetch.
        assertNull(SG_SpeechAPI._GetAudioBuffer());
        SG_SpeechAPI._PlayAudioBuffer(null);
        SG_SpeechAPI._PlayAudio("no/stored/path.wav");
        SG_SpeechAPI._PlayAudioBuffer("not Speex".getBytes());
        // Each of the three bad requests must give its own decode error, so the wait is for
        // exactly three, up to 5 s.
        Host.await(() -> Collections.frequency(speech(), "ProcessEvent(SET_AUDIO_DECODEERROR)") == 3, 5000);

        assertEquals(0, played.get());
    }
}
