/*
 * Limits value to [min, max]; if min exceeds max, min wins.
 */
package com.velvera.videoapp.util;

public final class MathUtils {
    private MathUtils() {
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
