package com.evrovan.speech.utils;

/**
 * The voicing detector AudioSegmenter asks about each batch of windows. A window of blockSize
 * samples (windows advance by blockLen) is voiced when it is loud enough and periodic: its mean
 * square reaches energyThreshold and twice the noise floor, and its normalized autocorrelation
 * peaks at lhRatio or more for a lag between lag samples and half the window, the pitch range. The
 * noise floor follows the unvoiced windows, keeping decayRatio of its old value each time.
 */
public class PitchCorrelator {
    private int blockSize;
    private int blockLen;
    private double lhRatio;
    private double decayRatio;
    private double energyThreshold;
    private int lag;
    private double noise = 0.0;

    public PitchCorrelator(int blockSize, int blockLen, double lhRatio, double decayRatio, double energyThreshold,
            int lag, AudioSegmenter segmenter) {
        this.blockSize = blockSize;
        this.blockLen = blockLen;
        this.lhRatio = lhRatio;
        this.decayRatio = decayRatio;
        this.energyThreshold = energyThreshold;
        this.lag = lag;
    }

    /**
     * Returns how many of the count windows from offset are voiced. A window running past length
     * is not looked at; null data has none voiced.
     */
    public int correlate(short[] data, int offset, int length, int count) {
        int voiced = 0;
        for (int w = 0; data != null && w < count; w++) {
            int start = offset + w * blockLen;
            if (start + blockSize > length) {
                break;
            }
            double energy = 0.0;
            for (int i = start; i < start + blockSize; i++) {
                energy += (double) data[i] * data[i];
            }
            energy /= blockSize;
            if (energy >= energyThreshold && energy >= 2 * noise && peak(data, start) >= lhRatio) {
                voiced++;
            } else {
                noise = decayRatio * noise + (1 - decayRatio) * energy;
            }
        }
        return voiced;
    }

    // the highest normalized autocorrelation of the window over the pitch lags
    private double peak(short[] data, int start) {
        double best = 0.0;
        for (int tau = lag; tau <= blockSize / 2; tau++) {
            double xy = 0.0, xx = 0.0, yy = 0.0;
            for (int i = start; i < start + blockSize - tau; i++) {
                xy += (double) data[i] * data[i + tau];
                xx += (double) data[i] * data[i];
                yy += (double) data[i + tau] * data[i + tau];
            }
            if (xx > 0 && yy > 0) {
                best = Math.max(best, xy / Math.sqrt(xx * yy));
            }
        }
        return best;
    }

    public void reset() {
        noise = 0.0;
    }
}
