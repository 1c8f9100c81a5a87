/*
 * Finds where speech starts and stops in a stream of short samples and buffers each speech segment
 * so it can be read in chunks of a fixed size. Each call to process handles one chunk of input.
 * buildFrame puts the held tail of earlier input in front of it, and removeDcOffset subtracts the
 * running mean. The PitchCorrelator then judges the frame in batches of decayCnt windows. Voiced
 * batches start a segment or extend it through flushPending and copyToOutput, and a long run of
 * silence ends or discards the segment. pushSamples then stores the tail for the next call.
 * readChunk drains the buffer through a static readOffset, so chunks must be fed in audio order.
 */
package com.evrovan.speech.utils;

import java.util.ArrayList;

/**
 * A window is blockSize samples long, and windows start every blockLen samples. Window counts
 * throughout use (len - blockSize + blockLen) / blockLen. For example, len 1000 with blockSize 400
 * and blockLen 160 gives 4 windows, starting at 0, 160, 320 and 480.
 */
public class AudioSegmenter {
    /**
     * Static, so every instance shares one read position, and reset on any instance sets it back
     * to 0.
     */
    public static int readOffset;
    /**
     * When true, a long silence after enough speech marks the result as ended and stops the batch
     * loop. When false, the segment only becomes paused.
     */
    private boolean keepTail;
    int bestEnd;
    int bestStart;
    int bitsPerSample;
    int blockCnt;
    int blockLen;
    int blockParam;
    int bytesPerFrame;
    int channel;
    int decayCnt;
    double decayRatio;
    double energy;
    double energyThreshold;
    /**
     * Copied from the latest result so that readChunk also returns the final partial frame.
     */
    boolean endReached;
    boolean flagged;
    int blockSize;
    PitchCorrelator correlator;
    String label;
    /**
     * Running sum for the DC mean since reset. sampleTotal is its sample count.
     */
    int lastSum;
    /**
     * Number of valid samples at the start of lastSamples.
     */
    int lastcount;
    int lag;
    double lhRatio;
    int multiplier;
    /**
     * Windows counted across consecutive non-speech batches. Any voiced batch sets it back to 0.
     */
    int nonVoice;
    /**
     * Number of held samples that buildFrame put at the start of the latest frame. removeDcOffset
     * and flushPending skip them.
     */
    int overlap;
    int phase;
    int prevEnd;
    int prevStart;
    double ratio;
    double threshold;
    int sampleTotal;
    int stateCount;
    int voicedBytes;
    int bufferSize;
    boolean inSpeech;
    int lastLen;
    /**
     * Before speech, a rolling pre-roll of up to lastLen samples. During speech, only the tail
     * that is too short for another full window.
     */
    short[] lastSamples;
    /**
     * A non-zero mode makes every batch count as non-speech. Mode 1 also undoes the chunk's DC
     * accumulation. reset puts it back to 0.
     */
    int mode;
    /**
     * Byte offset into samples (writeCnt times 2), recorded for each batch. reset does not clear
     * it.
     */
    ArrayList<Integer> frameOffsets;
    private boolean paused;
    /**
     * Output of the current segment, filled up to writeCnt.
     */
    short[] samples;
    /**
     * Sum of the correlator's voiced counts since reset. If it is below 20 when the speech ends,
     * the segment is treated as a false start.
     */
    int voiceCount;
    int writeCnt;

    public AudioSegmenter(int bitsPerSample, int channel, int blockCnt, int blockParam, int blockSize, int blockLen, int decayCnt, double lhRatio, double decayRatio, double energyThreshold, int lagSteps, int maxBuffer, boolean keepTail) {
        this.flagged = false;
        this.label = "";
        this.ratio = 0.0d;
        this.frameOffsets = new ArrayList<>();
        this.threshold = 2.0d;
        this.bestStart = -1;
        this.bestEnd = -1;
        this.bitsPerSample = bitsPerSample;
        this.channel = channel;
        this.blockCnt = blockCnt;
        this.blockParam = blockParam;
        this.blockSize = blockSize;
        this.blockLen = blockLen;
        this.decayCnt = decayCnt;
        this.lhRatio = lhRatio;
        this.decayRatio = decayRatio;
        this.energyThreshold = energyThreshold;
        this.lag = lagSteps;
        // For example, 16 bits on one channel gives 2 bytes, so samples holds maxBuffer shorts,
        // because bufferSize is in bytes and is halved.
        this.bytesPerFrame = (bitsPerSample * channel) / 8;
        // Created before reset runs, because reset also resets the correlator.
        this.correlator = new PitchCorrelator(this.blockSize, this.blockLen, this.lhRatio, this.decayRatio, this.energyThreshold, this.lag, this);
        this.nonVoice = 0;
        this.voiceCount = 0;
        this.prevStart = -1;
        this.prevEnd = -1;
        this.phase = 0;
        this.writeCnt = 0;
        this.multiplier = 2;
        this.energy = 0.0d;
        this.stateCount = 0;
        this.inSpeech = false;
        this.endReached = false;
        this.voicedBytes = 0;
        this.bufferSize = maxBuffer * this.bytesPerFrame;
        this.samples = new short[(this.bufferSize / 2)];
        // The span of blockCnt windows. For example, blockLen 160, blockCnt 10 and blockSize 400
        // give 160*9+400 = 1840 samples.
        this.lastLen = ((this.blockLen * (this.blockCnt - 1)) + this.blockSize);
        this.lastSamples = new short[this.lastLen];
        this.keepTail = keepTail;
        this.paused = false;
        reset();
    }

    public int getUnvoicedCount() {
        return this.nonVoice;
    }

    // Keeps the tail of the input that has to be overlapped with the next chunk.
    public int pushSamples(short[] data) {
        int needDrop;
        // Before speech, the chunk begins with the overlap samples that are already the last ones
        // held. Each branch avoids storing them twice and keeps at most lastSamples.length
        // samples.
        if (!this.inSpeech) {
            if (data.length + this.lastcount >= this.lastSamples.length) {
                // A chunk at least as long as the buffer simply replaces it with its own last
                // samples.
                if (data.length >= this.lastSamples.length) {
                    this.lastcount = this.lastSamples.length;
                    int offset = data.length - this.lastSamples.length;
                    for (int i = 0; i < this.lastcount; i++) {
                        this.lastSamples[i] = data[offset + i];
                    }
                    return 0;
                }
                // needDrop is the number of full windows in the held samples, so lastcount -
                // blockLen*needDrop is the overlap that the chunk starts with.
                needDrop = ((this.lastcount - this.blockSize) + this.blockLen) / this.blockLen;
                // True when the held samples plus the new ones, minus the shared overlap, do not
                // fit. The newest old samples that still fit are moved to the front, and the whole
                // chunk follows, which fills the buffer exactly.
                if ((this.lastcount + data.length) - (this.lastcount - (this.blockLen * needDrop)) > this.lastSamples.length) {
                    int kept = this.lastSamples.length - data.length;
                    // Kept samples end where the overlap begins. The copy moves data left from an
                    // index of at least 0, so each source is read before it is overwritten.
                    int start = (needDrop * this.blockLen) - kept;
                    this.lastcount = 0;
                    for (int i = 0; i < kept; i++) {
                        this.lastSamples[this.lastcount++] = this.lastSamples[start + i];
                    }
                    for (int i = 0; i < data.length; i++) {
                        this.lastSamples[this.lastcount++] = data[i];
                    }
                    return 0;
                }
                // Everything fits, so the chunk's overlap samples are skipped because they are
                // already held, and the rest is appended.
                int skip = this.lastcount - (this.blockLen * needDrop);
                int copied = data.length - skip;
                for (int i = 0; i < copied; i++) {
                    this.lastSamples[this.lastcount++] = data[skip + i];
                }
                return 0;
            }
            // The same overlap count, written as a negated difference. For example, lastcount 1840
            // with blockSize 400 and blockLen 160 gives 1840 - 1600 = 240. It is 0 when nothing is
            // held.
            needDrop = (0 == this.lastcount ? 0 : (this.blockLen * (((this.lastcount - this.blockSize) + this.blockLen) / this.blockLen)) - this.lastcount) * -1;
            for (int i = 0; i < data.length - needDrop; i++) {
                this.lastSamples[this.lastcount++] = data[needDrop + i];
            }
            return 0;
        } else {
            // For example, 1000 samples with blockSize 400 and blockLen 160 give 4 windows, so the
            // last 1000 - 640 = 360 samples are kept.
            int frames = ((data.length - this.blockSize) + this.blockLen) / this.blockLen;
            this.lastcount = data.length - (frames * this.blockLen);
            int startAt = data.length - this.lastcount;
            for (int i = 0; i < this.lastcount; i++) {
                this.lastSamples[i] = data[startAt + i];
            }
            return 0;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Copies blockLen*n samples from offset, stops once samples is full and returns true in every
     * case.
     */
    boolean copyToOutput(short[] data, int offset, int n) {
        for (int i = 0; i < this.blockLen * n && this.writeCnt < this.samples.length; i++) {
            this.samples[this.writeCnt++] = data[offset + i];
        }
        return true;
    }

    public short[] buildFrame(short[] data, int consumed) {
        int overlap = this.lastcount;
        // With fewer than blockSize held samples, all of them are carried. Otherwise the part
        // covered by full windows is dropped; for example, 1840 held samples leave 240.
        if (this.blockSize <= overlap) {
            overlap -= (((overlap - this.blockSize) + this.blockLen) / this.blockLen) * this.blockLen;
        }
        int sentLen = this.lastcount - overlap;
        this.overlap = overlap;
        short[] frame = new short[(consumed + overlap)];
        for (int i = 0; i < overlap; i++) {
            frame[i] = this.lastSamples[sentLen + i];
        }
        for (int i = 0; i < consumed; i++) {
            frame[overlap + i] = data[i];
        }
        return frame;
    }

    public boolean getPaused() {
        return this.paused;
    }

    // Returns the buffered speech not read yet, zero-padded to a multiple of frameLen.
    public short[] readChunk(int frameLen) {
        // Until endReached is set, only whole frames are returned. For example, 1000 available
        // samples with frameLen 320 give 960. At the end, all 1000 are returned, padded with zeros
        // to 1280.
        if (this.inSpeech && frameLen > 0) {
            int available = this.writeCnt - readOffset;
            // Negative when the shared readOffset is ahead of this write count, which another
            // instance can cause.
            if (available < 0) {
                return null;
            }
            if (!this.endReached) {
                available -= available % frameLen;
            }
            if (available <= 0) {
                return null;
            }
            // Clamped so that the copy stays inside samples.
            if (readOffset + available >= this.samples.length) {
                available = this.samples.length - readOffset;
            }
            int rem = available % frameLen;
            int totalLen = rem == 0 ? available : (available + frameLen) - rem;
            short[] output = new short[totalLen];
            int i;
            for (i = 0; i < available; i++) {
                output[i] = this.samples[readOffset + i];
            }
            while (i < totalLen) {
                output[i] = 0;
                i++;
            }
            readOffset += available;
            return output;
        }
        return null;
    }

    /**
     * Only samples after the overlap enter the mean, so each input sample is counted once. For
     * example, overlap 240 and consumed 1000 add 760 samples. The truncated mean is then
     * subtracted from every sample, overlap included.
     */
    public short[] removeDcOffset(short[] data, int consumed) {
        if (consumed <= this.overlap || data == null) {
            return null;
        }
        if (consumed > data.length) {
            return null;
        }
        this.sampleTotal += consumed - this.overlap;
        for (int i = this.overlap; i < consumed; i++) {
            this.lastSum += data[i];
        }
        int dc = this.lastSum / this.sampleTotal;
        short[] out = new short[consumed];
        for (int i = 0; i < consumed; i++) {
            // The cast keeps the low 16 bits, so a value outside the short range wraps.
            out[i] = (short) (data[i] - dc);
        }
        return out;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Runs only while the output is empty. It copies the held samples that come before the frame's
     * overlap, then the frame up to start, so the segment includes the audio before its first
     * voiced batch.
     */
    boolean flushPending(short[] data, int start) {
        if (this.writeCnt != 0) {
            return false;
        }
        int pending = this.overlap >= this.lastcount ? 0 : this.lastcount - this.overlap;
        for (int i = 0; i < pending; i++) {
            this.samples[this.writeCnt++] = this.lastSamples[i];
        }
        for (int i = 0; i < start; i++) {
            this.samples[this.writeCnt++] = data[i];
        }
        // Cleared because these samples are now in the output.
        this.lastcount = 0;
        return true;
    }

    public int getSampleCount() {
        return this.sampleTotal;
    }

    public SegmentResult process(short[] data, int n) {
        SegmentResult result = new SegmentResult(this);
        // localMode is the mode as it was before each batch. localSum and localCount let mode 1
        // undo this chunk's DC accumulation.
        int localMode = this.mode;
        int localSum = this.lastSum;
        int localCount = this.sampleTotal;
        short[] chunk = buildFrame(data, n);
        int chunkLen = chunk.length;
        short[] corrected = removeDcOffset(chunk, chunkLen);
        result.valid = true;
        result.endReached = false;
        int frameCnt = ((chunkLen - this.blockSize) + this.blockLen) / this.blockLen;
        // Ceiling division. For example, 10 windows with decayCnt 4 give 3 batches of 4, 4 and 2
        // windows, and the last batch is shortened below.
        int batchCnt = ((frameCnt + this.decayCnt) - 1) / this.decayCnt;
        int processed = 0;
        for (int i = 0; i < batchCnt; i++) {
            int curCount = this.decayCnt;
            if (frameCnt - (i * curCount) < curCount) {
                curCount = frameCnt - (i * this.decayCnt);
            }
            // The return value is used as the number of voiced windows among the curCount windows
            // starting at processed.
            int voiced = this.correlator.correlate(corrected, processed, chunkLen, curCount);
            if (this.mode == 1) {
                this.lastSum = localSum;
                this.sampleTotal = localCount;
            }
            // A batch is non-speech when at most half its windows are voiced or mode is non-zero.
            // Such batches are still copied while in speech, so the segment has no gaps.
            if (voiced * 2 <= curCount || this.mode != 0) {
                if (this.inSpeech) {
                    copyToOutput(chunk, processed, curCount);
                }
                this.nonVoice += curCount;
                this.frameOffsets.add(this.writeCnt * 2);
                // A long enough silence ends the utterance; with too few voiced frames it was a false start
                if (this.inSpeech && this.nonVoice >= 117 && !getPaused()) {
                    setPaused(true);
                    // False start. reset also zeroes writeCnt and the shared readOffset, which
                    // discards the output. processed is advanced above because continue skips the
                    // usual step.
                    if (this.voiceCount < 20) {
                        this.inSpeech = false;
                        int saved = this.nonVoice;
                        processed += this.blockLen * curCount;
                        int savedLast = this.lastcount;
                        reset();
                        this.lastcount = savedLast;
                        this.nonVoice = saved;
                        continue;
                    } else if (this.keepTail) {
                        result.endReached = true;
                    }
                }
            } else {
                this.frameOffsets.add(this.writeCnt * 2);
                // Counted in bytes, at 2 bytes per sample.
                this.voicedBytes += this.blockLen * curCount * 2;
                this.nonVoice = 0;
                this.voiceCount += voiced;
                if (!this.inSpeech) {
                    this.inSpeech = true;
                    // The pre-roll is flushed only if mode was 0 before this batch.
                    if (localMode == 0) {
                        flushPending(chunk, processed);
                    }
                }
                copyToOutput(chunk, processed, curCount);
            }
            processed += curCount * this.blockLen;
            // An end stops the loop, so the later windows of this chunk go unjudged.
            if (result.endReached) {
                break;
            }
            localMode = this.mode;
        }
        result.inSpeech = this.inSpeech;
        this.endReached = result.endReached;
        // The whole frame is passed, so the held tail follows the speech state after this chunk.
        pushSamples(chunk);
        return result;
    }

    /**
     * paused, frameOffsets, voicedBytes and the configured sizes are left as they are.
     */
    public void reset() {
        this.nonVoice = 0;
        this.voiceCount = 0;
        this.prevStart = -1;
        this.prevEnd = -1;
        this.phase = 0;
        this.writeCnt = 0;
        readOffset = 0;
        this.overlap = 0;
        this.multiplier = 2;
        this.energy = 0.0d;
        this.stateCount = 0;
        this.lastcount = 0;
        this.inSpeech = false;
        this.endReached = false;
        this.bestStart = -1;
        this.bestEnd = -1;
        this.flagged = false;
        this.sampleTotal = 0;
        this.lastSum = 0;
        this.mode = 0;
        this.correlator.reset();
    }
}
