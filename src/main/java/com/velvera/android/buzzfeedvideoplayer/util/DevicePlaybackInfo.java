package com.velvera.android.buzzfeedvideoplayer.util;

import android.os.Build;

/**
 * Facts about this device's video playback.
 */
public final class DevicePlaybackInfo {

    /**
     * Decoders switch resolution seamlessly (adaptive playback) from KitKat on; older devices need
     * the workaround for adaptive stream switches.
     */
    public static final boolean REQUIRES_ADAPTIVE_WORKAROUND =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;

    private DevicePlaybackInfo() {
    }
}
