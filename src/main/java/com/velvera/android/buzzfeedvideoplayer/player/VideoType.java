package com.velvera.android.buzzfeedvideoplayer.player;

/**
 * Describes the different kinds of streams that are supported by the player.
 */
public enum VideoType {
    NONE(-1),
    HLS(0),
    OTHER(1);

    public final int id;

    /**
     * Private enum constructor
     */
    VideoType(final int id) {
        this.id = id;
    }

    /**
     * Any id that matches no constant, e.g. 5, falls back to NONE, which is also the match for -1.
     */
    public static VideoType getVideoTypeFromId(final int id) {
        for(final VideoType videoType : VideoType.values()) {
            if (videoType.id == id) {
                return videoType;
            }
        }
        return VideoType.NONE;
    }
}
