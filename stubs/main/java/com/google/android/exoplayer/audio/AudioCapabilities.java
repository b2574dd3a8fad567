// Stand-in for ExoPlayer r1.5's AudioCapabilities (the media player is not served): the audio
// encodings and channel count of the HDMI output, read from the system's HDMI plug broadcast
// (plain 16-bit PCM stereo when nothing is plugged in).
package com.google.android.exoplayer.audio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;

import java.util.Arrays;

public final class AudioCapabilities {
    private final int[] mEncodings;
    private final int mMaxChannelCount;

    private AudioCapabilities(int[] encodings, int maxChannelCount) {
        mEncodings = encodings == null ? new int[0] : encodings.clone();
        Arrays.sort(mEncodings);
        mMaxChannelCount = maxChannelCount;
    }

    public static AudioCapabilities getCapabilities(Context context) {
        return getCapabilities(context.registerReceiver(null,
                new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
    }

    static AudioCapabilities getCapabilities(Intent hdmiPlugIntent) {
        if (hdmiPlugIntent == null
                || hdmiPlugIntent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);
        }
        return new AudioCapabilities(hdmiPlugIntent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                hdmiPlugIntent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AudioCapabilities
                && Arrays.equals(mEncodings, ((AudioCapabilities) other).mEncodings)
                && mMaxChannelCount == ((AudioCapabilities) other).mMaxChannelCount;
    }

    @Override
    public int hashCode() {
        return 31 * mMaxChannelCount + Arrays.hashCode(mEncodings);
    }
}
