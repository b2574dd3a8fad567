// Stand-in for ExoPlayer r1.5's MediaCodecAudioTrackRenderer (the media player is not served): it
// plays no sound.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_VOLUME = 1;

    public interface EventListener {
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
            Object drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
            EventListener eventListener, AudioCapabilities audioCapabilities, int streamType) {
        super(source);
    }
}
