package com.velvera.videoapp.framework.player;

/**
 * LoopPlaybackHelper keeps track of looping playback state and iteration counter.
 */
public class LoopPlaybackHelper {
    private static final int DEFAULT_MAX_LOOP_COUNT = 5;

    private final int mMaxLoopCount;

    private int mLoopCounter;
    private boolean mIsLoopEnabled;

    /**
     * Constructs an instance using a default max loop count of 5.
     */
    public LoopPlaybackHelper() {
        this(DEFAULT_MAX_LOOP_COUNT);
    }

    /**
     * Constructs an instance using the specified max loop count.
     *
     * @param maxCount count threshold.
     */
    public LoopPlaybackHelper(int maxCount) {
        mMaxLoopCount = maxCount;
    }

    public void reset() {
        mLoopCounter = 0;
    }

    public boolean isLoopEnabled() {
        return mIsLoopEnabled;
    }

    public void setLoopEnabled(boolean isLoopEnabled) {
        this.mIsLoopEnabled = isLoopEnabled;
    }

    public boolean shouldLoopPlayback() {
        // Looping continues while the counter is below max minus 1. With the default 5, this is
        // true for counts 0 to 3. A max of 1 or less never loops.
        return mIsLoopEnabled && mLoopCounter < mMaxLoopCount - 1;
    }

    public void notifyLoopCycle() {
        // There is no upper clamp; only reset() returns the counter to 0.
        ++mLoopCounter;
    }
}
