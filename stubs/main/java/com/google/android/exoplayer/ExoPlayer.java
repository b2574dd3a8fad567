// Stand-in for ExoPlayer r1.5's ExoPlayer (the media player is not served): it decodes nothing.
// The player it makes moves through the real states (1 idle, 2 preparing, 3 buffering, 4 ready,
// 5 ended), keeps play/pause and a position clock (SystemClock.elapsedRealtime), honours seekTo,
// ends at the duration its renderers' sources tell (an HLS playlist's #EXTINF sum; a source that
// cannot tell plays for UNKNOWN_SOURCE_DURATION_MS), and tells its listeners on the main thread.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs the whole player on the main thread, with no playback thread: prepare posts buffering and
 * then ready, and a seek at buffering or later falls back to buffering and posts ready again.
 * Position comes from a clock, not from rendered media: holdClock folds the time run so far into
 * mPositionMs and cancels the end, and runClock restarts it only while ready with playWhenReady
 * set, posting the end after the time left, so with a 30000 ms duration a seek to 12000 ends 18000
 * ms after ready. Unlike the library, sendMessage delivers on the main looper rather than a
 * playback thread, and blockingSendMessage calls the target at once on the caller's thread instead
 * of waiting for that thread.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message);
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    int getPlaybackState();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    final class Factory {
        /** How long media plays whose sources cannot tell their length. */
        public static final long UNKNOWN_SOURCE_DURATION_MS = 10000;

        private Factory() {
        }

        /** Nothing is downloaded, so the buffer sizes are not waited for. */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new StandInPlayer();
        }

        private static final class StandInPlayer implements ExoPlayer {
            private final Handler mHandler = new Handler(Looper.getMainLooper());
            private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();
            private final Runnable mReady = () -> setState(STATE_READY);
            private final Runnable mEnd = () -> setState(STATE_ENDED);
            private final Runnable mBuffer = () -> {
                setState(STATE_BUFFERING);
                mHandler.post(mReady);
            };
            private TrackRenderer[] mRenderers;
            private int mState = STATE_IDLE;
            private boolean mPlayWhenReady;
            private long mDurationMs = UNKNOWN_TIME;
            private long mPositionMs;
            /** elapsedRealtime when the clock last started; -1 while it stands. */
            private long mClockStartMs = -1;

            private StandInPlayer() {
            }

            @Override
            public void addListener(Listener listener) {
                mListeners.add(listener);
            }

            @Override
            public void prepare(TrackRenderer... renderers) {
                mRenderers = renderers;
                mDurationMs = UNKNOWN_TIME;
                for (TrackRenderer renderer : renderers) {
                    if (renderer != null) {
                        mDurationMs = Math.max(mDurationMs, renderer.getDurationMs());
                    }
                }
                if (mDurationMs == UNKNOWN_TIME) {
                    mDurationMs = Factory.UNKNOWN_SOURCE_DURATION_MS;
                }
                mPositionMs = Math.min(mPositionMs, mDurationMs);
                setState(STATE_PREPARING);
                mHandler.post(mBuffer);
            }

            @Override
            public void setPlayWhenReady(boolean playWhenReady) {
                if (mPlayWhenReady != playWhenReady) {
                    holdClock();
                    mPlayWhenReady = playWhenReady;
                    runClock();
                    notifyListeners();
                }
            }

            @Override
            public boolean getPlayWhenReady() {
                return mPlayWhenReady;
            }

            @Override
            public void seekTo(long positionMs) {
                holdClock();
                mPositionMs = Math.max(0, mRenderers == null ? positionMs : Math.min(positionMs, mDurationMs));
                if (mState >= STATE_BUFFERING) {
                    mHandler.removeCallbacks(mReady);
                    setState(STATE_BUFFERING);
                    mHandler.post(mReady);
                } else {
                    runClock();
                }
            }

            @Override
            public void stop() {
                mHandler.removeCallbacksAndMessages(null);
                mRenderers = null;
                setState(STATE_IDLE);
            }

            @Override
            public void release() {
                mHandler.removeCallbacksAndMessages(null);
                holdClock();
                mRenderers = null;
                mState = STATE_IDLE;
                mListeners.clear();
            }

            @Override
            public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
                mHandler.post(() -> target.handleMessage(messageType, message));
            }

            @Override
            public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
                target.handleMessage(messageType, message);
            }

            @Override
            public int getPlaybackState() {
                return mState;
            }

            @Override
            public long getCurrentPosition() {
                return mClockStartMs < 0 ? mPositionMs
                        : Math.min(mDurationMs, mPositionMs + SystemClock.elapsedRealtime() - mClockStartMs);
            }

            @Override
            public long getDuration() {
                return mRenderers == null ? UNKNOWN_TIME : mDurationMs;
            }

            @Override
            public int getBufferedPercentage() {
                // Nothing has to be downloaded, so all of the media counts as buffered once prepared.
                return mState > STATE_PREPARING ? 100 : 0;
            }

            private void setState(int state) {
                holdClock();
                mState = state;
                if (state == STATE_ENDED) {
                    mPositionMs = mDurationMs;
                } else if (state == STATE_READY) {
                    for (TrackRenderer renderer : mRenderers) {
                        if (renderer != null) {
                            renderer.onStarted();
                        }
                    }
                }
                runClock();
                notifyListeners();
            }

            private void holdClock() {
                mPositionMs = getCurrentPosition();
                mClockStartMs = -1;
                mHandler.removeCallbacks(mEnd);
            }

            private void runClock() {
                if (mState == STATE_READY && mPlayWhenReady) {
                    mClockStartMs = SystemClock.elapsedRealtime();
                    mHandler.postDelayed(mEnd, mDurationMs - mPositionMs);
                }
            }

            private void notifyListeners() {
                for (Listener listener : mListeners) {
                    listener.onPlayerStateChanged(mPlayWhenReady, mState);
                }
            }
        }
    }
}
