/*
 * Static helpers over Video: an aspect ratio with a fallback, two URL pickers that differ in which
 * quality they try first, and an id comparison.
 */
package com.velvera.videoapp.data.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class VideoHelper {

    private VideoHelper() {
    }

    public static float getAspectRatio(Video video, float defaultValue) {
        if (video == null || video.getWidth() == 0 || video.getHeight() == 0) {
            return defaultValue;
        } else {
            // For example, 1280 by 720 gives about 1.778; the zero checks above keep a missing
            // dimension from producing infinity or NaN.
            return (video.getWidth() * 1.0f) / (video.getHeight() * 1.0f);
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike; if all three URLs are empty, the high-quality
     * value is returned as is, possibly null.
     */
    public static String getVideoUrl(@NonNull Video video) {
        if (!TextUtils.isEmpty(video.getVideoUrlLowQuality())) {
            return video.getVideoUrlLowQuality();
        } else if (!TextUtils.isEmpty(video.getVideoUrl())) {
            return video.getVideoUrl();
        } else { // try to return any video URL
            return video.getVideoUrlHighQuality();
        }
    }

    public static String getVideoUrlHighQuality(@NonNull Video video) {
        if (!TextUtils.isEmpty(video.getVideoUrlHighQuality())) {
            return video.getVideoUrlHighQuality();
        } else if (!TextUtils.isEmpty(video.getVideoUrl())) {
            return video.getVideoUrl();
        } else { // try to return any video URL
            return video.getVideoUrlLowQuality();
        }
    }

    /**
     * Two videos whose ids are both null count as matching, because TextUtils.equals returns true
     * for two nulls.
     */
    public static boolean hasMatchingVideoId(Video video1, Video video2) {
        return video1 != null && video2 != null
                && TextUtils.equals(video1.getId(), video2.getId());
    }

    public static final String SPONSORED = "sponsored";
    public static final String CO_BRANDED = "co-branded";
}
