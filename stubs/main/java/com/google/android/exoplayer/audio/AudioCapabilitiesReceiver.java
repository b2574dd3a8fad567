// Stand-in for ExoPlayer r1.5's AudioCapabilitiesReceiver (the media player is not served): while
// registered it listens to the system's HDMI plug broadcast and tells its listener when the
// audio capabilities change; register() returns the current ones.
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context mContext;
    private final BroadcastReceiver mReceiver;
    private AudioCapabilities mAudioCapabilities;

    public AudioCapabilitiesReceiver(Context context, final Listener listener) {
        mContext = context;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AudioCapabilities capabilities = AudioCapabilities.getCapabilities(intent);
                if (!isInitialStickyBroadcast() && !capabilities.equals(mAudioCapabilities)) {
                    mAudioCapabilities = capabilities;
                    listener.onAudioCapabilitiesChanged(capabilities);
                }
            }
        };
    }

    public AudioCapabilities register() {
        mAudioCapabilities = AudioCapabilities.getCapabilities(mContext.registerReceiver(mReceiver,
                new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
        return mAudioCapabilities;
    }

    public void unregister() {
        mContext.unregisterReceiver(mReceiver);
    }
}
