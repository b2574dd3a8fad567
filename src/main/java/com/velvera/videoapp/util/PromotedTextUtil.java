package com.velvera.videoapp.util;

import android.content.Context;

import com.velvera.videoapp.R;
import com.velvera.videoapp.data.model.VideoHelper;

/**
 * Builds the "Sponsored by" / "Presented by" line shown for promoted shows and videos.
 */
public final class PromotedTextUtil {
    private PromotedTextUtil() {
    }

    public static String getDisplayString(Context context, String promotedType, String sponsorName) {
        return build(context, promotedType, sponsorName, " ");
    }

    /**
     * Same text with a line break before the sponsor's name.
     */
    public static String getDisplayStringWrapped(Context context, String promotedType, String sponsorName) {
        return build(context, promotedType, sponsorName, "\n");
    }

    private static String build(Context context, String promotedType, String sponsorName, String separator) {
        String name = sponsorName != null ? sponsorName : "";
        if (VideoHelper.SPONSORED.equals(promotedType)) {
            return context.getString(R.string.promoted_sponsored_by) + separator + name;
        } else if (VideoHelper.CO_BRANDED.equals(promotedType)) {
            return context.getString(R.string.promoted_presented_by) + separator + name;
        }
        return name;
    }
}
