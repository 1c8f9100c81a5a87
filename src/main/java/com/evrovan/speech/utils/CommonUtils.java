package com.evrovan.speech.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CommonUtils {
    /**
     * Plays a WAV file's 16-bit PCM, or Speex audio as RecognizeSession encodes it, with
     * AudioTrack and returns once it has played: the bytes of PCM played, or a negative number
     * when the data can not be decoded (-1) or played (-2).
     */
    public static int playAudio(byte[] data) {
        int rate = WavUtil.SAMPLE_RATE;
        int channels = 1;
        byte[] pcm = null;
        ByteBuffer wav = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length >= 44 && new String(data, 0, 4).equals("RIFF") && new String(data, 8, 4).equals("WAVE")) {
            // the chunks after "WAVE": the format, then the samples in "data"
            for (int at = 12; at + 8 <= data.length && wav.getInt(at + 4) >= 0; at += 8 + wav.getInt(at + 4)) {
                String chunk = new String(data, at, 4);
                if (chunk.equals("fmt ") && (wav.getShort(at + 8) != 1 || wav.getShort(at + 22) != 16)) {
                    return -1;
                } else if (chunk.equals("fmt ")) {
                    channels = wav.getShort(at + 10);
                    rate = wav.getInt(at + 12);
                } else if (chunk.equals("data")) {
                    pcm = new byte[Math.min(wav.getInt(at + 4), data.length - at - 8)];
                    System.arraycopy(data, at + 8, pcm, 0, pcm.length);
                    break;
                }
            }
        } else {
            // RecognizeSession's codec settings
            SpeexIMEInterface codec = new SpeexIMEInterface();
            byte[] state = new byte[64];
            codec.open(4, 0, 4, 1, state);
            short[] samples = codec.decode(data, state);
            codec.close(state);
            if (samples != null) {
                pcm = new byte[samples.length * 2];
                ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples);
            }
        }
        if (pcm == null || pcm.length == 0 || channels < 1 || channels > 2) {
            return -1;
        }

        int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        AudioTrack track;
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelMask, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(AudioTrack.getMinBufferSize(rate, channelMask, AudioFormat.ENCODING_PCM_16BIT), 4096),
                    AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            return -2;
        }
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            track.release();
            return -2;
        }
        track.play();
        int written = track.write(pcm, 0, pcm.length);
        // wait until the last frame has played, a second longer at most
        int frames = pcm.length / (2 * channels);
        long end = System.currentTimeMillis() + frames * 1000L / rate + 1000;
        while (written > 0 && track.getPlaybackHeadPosition() < frames && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        track.stop();
        track.release();
        return written < 0 ? -2 : written;
    }
}
