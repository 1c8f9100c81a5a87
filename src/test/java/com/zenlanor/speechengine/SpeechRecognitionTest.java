/*
 * Drives SG_SpeechAPI as Unity would, with a Voice feeding Robolectric's ShadowAudioRecord and,
 * where recognition is wanted, a SpeechServer started at the speech.host metadata. Each test
 * checks, in order, the SpeechReceiver messages that Host captured for Unity. tearDown waits until
 * no other thread runs com.evrovan.speech code, then clears the audio source and stops any server,
 * so one session cannot leak into the next test. The static helpers speech and awaitMessage, and
 * recognise, are shared with SpeechAudioTest.
 */
package com.zenlanor.speechengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.adventurers.google.Host;
import com.evrovan.speech.utils.AudioSegmenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import speechserver.SpeechServer;

/** Unity -> SG_SpeechAPI: record, recognise, stop, cancel. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTest {
    static final String WAV = "speech/three_yes_hello.wav";
    private SpeechServer server;

    @Before
    public void setUp() {
        Host.launch();
        // Drops the instance an earlier test used, so each test starts from a fresh one.
        SG_SpeechAPI.m_Instance = null;
        SG_SpeechAPI._SetUnityReceiver("SpeechReceiver");
    }

    /** the session has ended before the next test begins: no other thread runs the speech framework */
    @After
    public void tearDown() throws InterruptedException {
        // Looks at every live thread except this one and waits, up to 30 s, until none has a stack
        // frame in the speech framework.
        Host.await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.evrovan.speech."))), 30000);
        Host.settle(0);
        ShadowAudioRecord.clearSource();
        if (server != null) {
            server.stop();
        }
    }

    /** the SpeechReceiver messages so far */
    static List<String> speech() {
        // Keeps only the receiver's messages, with the prefix cut:
        // "SpeechReceiver.ProcessEvent(SET_TASK_OVER)" becomes "ProcessEvent(SET_TASK_OVER)".
        return Host.unity().stream().filter(m -> m.startsWith("SpeechReceiver."))
                .map(m -> m.substring("SpeechReceiver.".length())).collect(Collectors.toList());
    }

    static void awaitMessage(String message) throws InterruptedException {
        // Gives up after 30 s.
        Host.await(() -> speech().contains(message), 30000);
    }

    /** the player speaks between _StartRecord and _StopRecord; pocketsphinx's words come back */
    Voice recognise(boolean withServer) throws Exception {
        // Only recognition needs the server; the record-only test passes false.
        if (withServer) {
            server = SpeechServer.start(Host.metaData("speech.host"));
        }
        Voice voice = Voice.speak(WAV);
        SG_SpeechAPI._StartRecord();
        // Stops only after the Voice has handed out every speech sample, so the whole utterance is
        // in the recording.
        Host.await(voice::spoken, 10000);
        SG_SpeechAPI._StopRecord();
        // Returns after SET_TASK_OVER, once all of the session's messages have been sent.
        awaitMessage("ProcessEvent(SET_TASK_OVER)");
        return voice;
    }

    @Test
    public void recognisesWhatIsSpokenBetweenStartAndStop() throws Exception {
        Voice voice = recognise(true);

        // the recording ended at _StopRecord, not at the end of the utterance a second of silence later
        assertTrue(voice.read - voice.speech.length < 12000);
        // The expected order is task start, speech end, the text, and task over.
        List<String> messages = speech();
        assertEquals(Arrays.asList("ProcessEvent(SET_TASK_START)", "ProcessEvent(SET_SPEECH_END)"), messages.subList(0, 2));
        // The \b boundaries make "yes" match only as a whole word; the message itself is the
        // failure text.
        assertTrue(messages.get(2), messages.get(2).matches("ProcessSpeechText\\(.*\\byes\\b.*\\)"));
        assertEquals("ProcessEvent(SET_TASK_OVER)", messages.get(3));
    }

    @Test
    public void recordOnlyKeepsTheAudioAndNeedsNoServer() throws Exception {
        // With recognition off, no server is started, yet the full message sequence still comes,
        // with an empty text.
        SG_SpeechAPI._SetRecognizeEnable(false);
        recognise(false);

        assertEquals(Arrays.asList("ProcessEvent(SET_TASK_START)", "ProcessEvent(SET_SPEECH_END)",
                "ProcessSpeechText()", "ProcessEvent(SET_TASK_OVER)"), speech());
        // The recorded audio is still kept.
        assertNotNull(SG_SpeechAPI._GetAudioBuffer());
    }

    @Test
    public void cancelEndsTheTaskWithNoText() throws Exception {
        server = SpeechServer.start(Host.metaData("speech.host"));
        Voice voice = Voice.speak(WAV);
        SG_SpeechAPI._StartRecord();
        Host.await(voice::spoken, 10000);
        SG_SpeechAPI._CancelTask();
        // Checked at once, with no wait, so _CancelTask must already have sent SET_TASK_OVER when
        // it returns.
        assertEquals(Arrays.asList("ProcessEvent(SET_TASK_START)", "ProcessEvent(SET_TASK_OVER)"), speech());

        // the microphone is let go and nothing more is recognised
        Host.await(() -> voice.record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED, 5000);
        // Waits a second for any late message; the list must not have grown.
        Host.settle(1000);
        assertEquals(Arrays.asList("ProcessEvent(SET_TASK_START)", "ProcessEvent(SET_TASK_OVER)"), speech());
    }

    @Test
    public void serverDownGivesTheNetworkErrorCode() throws Exception {
        // No server is started here, so the connection fails and error code 2 is expected.
        Voice.speak(WAV);
        SG_SpeechAPI._StartRecord();
        awaitMessage("ProcessErrorCode(2)");

        assertFalse(speech().stream().anyMatch(m -> m.startsWith("ProcessSpeechText")));
    }

    @Test
    public void maxRecordIntervalCutsALongRecording() throws Exception {
        server = SpeechServer.start(Host.metaData("speech.host"));
        // Caps the recording at 1 s, which is 16000 samples at 16 kHz, so the recorder must stop
        // at exactly that count without any _StopRecord.
        SG_SpeechAPI._SetMaxRecordInterval(1f);
        Voice voice = Voice.speak(WAV);
        SG_SpeechAPI._StartRecord();
        awaitMessage("ProcessEvent(SET_TASK_OVER)");

        // one second of the 1.75 s of speech, with no _StopRecord
        assertEquals(16000, voice.read);
        List<String> messages = speech();
        // Even when cut by the cap, the session ends its speech and reports a text.
        assertEquals("ProcessEvent(SET_SPEECH_END)", messages.get(1));
        assertTrue(messages.get(2).startsWith("ProcessSpeechText("));
    }

    @Test
    public void segmenterTellsSpeechFromSilenceAndNoise() throws Exception {
        // 32000 samples is 2 s of silence; noise is 1 s of Gaussian samples with a standard
        // deviation of 3000, seeded with 1 so every run gets the same samples.
        short[] silence = new short[32000];
        short[] noise = new short[16000];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = (short) (random.nextGaussian() * 3000);
        }
        assertFalse("loud but not voiced", segmenter().process(noise, noise.length).inSpeech);

        // A fresh segmenter, since the one that heard the noise keeps its state.
        AudioSegmenter segmenter = segmenter();
        short[] speech = Voice.samples(WAV);
        assertFalse(segmenter.process(silence, silence.length).inSpeech);
        assertTrue(segmenter.process(speech, speech.length).inSpeech);
        assertTrue("the utterance ends in silence", segmenter.process(silence, silence.length).endReached);
        // At least half of the utterance must come back from the segmenter.
        short[] heard = segmenter.readChunk(320);
        assertTrue(heard.length >= speech.length / 2);
        // the speech is kept from its first sample, after the silence that came before it
        int start = 0;
        // Skips the leading zeros, which are taken as the silence before the speech, to find where
        // the speech starts.
        while (heard[start] == 0) {
            start++;
        }
        assertArrayEquals(Arrays.copyOf(speech, 1000), Arrays.copyOfRange(heard, start, start + 1000));
    }

    /** as AudioRecorder sets it up at 16 kHz */
    private static AudioSegmenter segmenter() {
        return new AudioSegmenter(16, 1, 10, 0, 400, 160, 10, 0.5, 0.9, 1.0e4, 40, 16000 * 4, true);
    }
}
