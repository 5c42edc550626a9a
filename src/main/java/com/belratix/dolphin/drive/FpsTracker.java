package com.belratix.dolphin.drive;

/**
 * Keeps the mean of the last frame-rate samples, which the game controller adds once a second.
 */
public class FpsTracker {
    public static final FpsTracker instance = new FpsTracker();

    private static final int kNumSamples = 10;

    private final float[] samples = new float[kNumSamples];
    private int sampleCount;
    /** Mean of the last kNumSamples samples, or of all of them while there are fewer. */
    public float averageFrameRate;

    public synchronized void addSample(float fps) {
        samples[sampleCount % kNumSamples] = fps;
        sampleCount++;
        int n = Math.min(sampleCount, kNumSamples);
        float sum = 0.0f;
        for (int i = 0; i < n; i++) {
            sum += samples[i];
        }
        averageFrameRate = sum / n;
    }
}
