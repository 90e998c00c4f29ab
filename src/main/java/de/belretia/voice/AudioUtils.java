package de.belretia.voice;

/**
 * Level and mixing helpers for 16-bit PCM voice frames.
 */
public final class AudioUtils {

    private AudioUtils() {
    }

    /**
     * True when the frame's RMS level in dBFS (0 dB = full scale) lies above the threshold. A
     * silent frame is -infinity dB and never passes.
     */
    public static boolean isAboveThreshold(short[] frame, double thresholdDb) {
        double sum = 0.0;
        for (short s : frame) {
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / Math.max(frame.length, 1)) / 32768.0;
        return 20.0 * Math.log10(rms) > thresholdDb;
    }

    /**
     * Adds the frame times gain into both channel buffers. Pan 0 is full left, 0.5 centre (both
     * sides at full gain), 1 full right: the far side fades linearly to silence.
     */
    public static void mixToStereo(short[] frame, float gain, float pan, float[] left, float[] right) {
        float leftGain = gain * Math.min(1f, 2f * (1f - pan));
        float rightGain = gain * Math.min(1f, 2f * pan);
        int n = Math.min(frame.length, Math.min(left.length, right.length));
        for (int i = 0; i < n; i++) {
            left[i] += frame[i] * leftGain;
            right[i] += frame[i] * rightGain;
        }
    }
}
