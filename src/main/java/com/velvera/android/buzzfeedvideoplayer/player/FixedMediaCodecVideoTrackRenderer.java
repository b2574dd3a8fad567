package com.velvera.android.buzzfeedvideoplayer.player;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;

/**
 * The video renderer for devices that need the adaptive workaround
 * ({@link com.velvera.android.buzzfeedvideoplayer.util.DevicePlaybackInfo#REQUIRES_ADAPTIVE_WORKAROUND}).
 * HlsRendererBuilder pairs it with non-adaptive variant switching on those devices.
 */
public class FixedMediaCodecVideoTrackRenderer extends MediaCodecVideoTrackRenderer {

    public FixedMediaCodecVideoTrackRenderer(final Context context, final SampleSource source,
            final MediaCodecSelector mediaCodecSelector, final int videoScalingMode,
            final long allowedJoiningTimeMs, final Handler eventHandler,
            final EventListener eventListener, final int maxDroppedFrameCountToNotify) {
        super(context, source, mediaCodecSelector, videoScalingMode, allowedJoiningTimeMs,
                eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }
}
