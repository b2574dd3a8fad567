/*
 * Sends one Answers custom event whose single attribute says whether adaptive playback is enabled,
 * based on the DevicePlaybackInfo.REQUIRES_ADAPTIVE_WORKAROUND flag, and adds Build details when
 * that flag is set.
 */
package com.velvera.videoapp.logging;

import android.os.Build;
import android.text.TextUtils;

import com.velvera.android.buzzfeedvideoplayer.util.DevicePlaybackInfo;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public final class CrashlyticsAnswerUtils {
    private static final String TITLE_EVENT_PLAYBACK_INFO = "Adaptive Playback Info";
    private static final String TITLE_ATTR_PLAYBACK_DETAILS = "Playback Details";
    private static final String VALUE_ADAPTIVE_ENABLED = "Adaptive Enabled";
    private static final String VALUE_ADAPTIVE_DISABLED = "Adaptive Disabled";

    // Do not allow instances of this class to be created
    private CrashlyticsAnswerUtils() {
    }

    /**
     * Reports to Answers whether adaptive playback is enabled on this device.
     */
    public static void reportAdaptivePlaybackInfo() {
        // Each call logs a new event and builds the string again from Build; nothing is cached
        // between reports.
        Answers.getInstance().logCustom(new CustomEvent(TITLE_EVENT_PLAYBACK_INFO)
                .putCustomAttribute(TITLE_ATTR_PLAYBACK_DETAILS, buildAdaptiveInfoString()));
    }

    private static String buildAdaptiveInfoString() {
        StringBuilder sb = new StringBuilder();
        // When the flag is set the attribute reads, for example, "Adaptive Disabled: OS=[7.0],
        // MANUFACTURER=[...], BOARD=[...]"; an empty or null manufacturer becomes "unknown" and
        // any other manufacturer is upper-cased.
        if (DevicePlaybackInfo.REQUIRES_ADAPTIVE_WORKAROUND) {
            sb.append(VALUE_ADAPTIVE_DISABLED).append(": ")
                    .append("OS=[").append(Build.VERSION.RELEASE).append("], ")
                    .append("MANUFACTURER=[")
                    .append(!TextUtils.isEmpty(Build.MANUFACTURER) ? Build.MANUFACTURER.toUpperCase() : "unknown")
                    .append("], ")
                    .append("BOARD=[").append(Build.BOARD).append("]");
        } else {
            sb.append(VALUE_ADAPTIVE_ENABLED);
        }
        return sb.toString();
    }
}
