// Stand-in for ExoPlayer r1.5's MediaCodecAudioTrackRenderer (the media player is not served): it
// plays no sound; it keeps the volume it is sent.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_VOLUME = 1;

    public interface EventListener {
    }

    private float mVolume = 1f;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
            Object drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
            EventListener eventListener, AudioCapabilities audioCapabilities, int streamType) {
        super(source);
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_VOLUME) {
            mVolume = (Float) message;
        }
    }

    public float getVolume() {
        return mVolume;
    }
}
