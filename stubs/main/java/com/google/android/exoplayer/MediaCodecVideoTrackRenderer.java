// Stand-in for ExoPlayer r1.5's MediaCodecVideoTrackRenderer (the media player is not served): it
// decodes nothing. Once the player is ready and a surface is set, it reports a frame size of
// VIDEO_WIDTH x VIDEO_HEIGHT (nothing is decoded to tell the real one), once per surface.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_SURFACE = 1;
    static final int VIDEO_WIDTH = 1280;
    static final int VIDEO_HEIGHT = 720;

    public interface EventListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);
    }

    public final CodecCounters codecCounters = new CodecCounters();
    private final Handler mEventHandler;
    private final EventListener mEventListener;
    private Surface mSurface;
    private Surface mReportedSurface;
    private boolean mStarted;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
            MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
            Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(source);
        mEventHandler = eventHandler;
        mEventListener = eventListener;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            mSurface = (Surface) message;
            reportVideoSize();
        }
    }

    @Override
    void onStarted() {
        mStarted = true;
        reportVideoSize();
    }

    private void reportVideoSize() {
        if (mStarted && mSurface != null && mSurface != mReportedSurface && mEventListener != null) {
            mReportedSurface = mSurface;
            mEventHandler.post(() -> mEventListener.onVideoSizeChanged(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 1f));
        }
    }
}
