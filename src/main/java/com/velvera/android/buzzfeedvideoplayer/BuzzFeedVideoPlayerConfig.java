/*
 * Holds static constants for the video player. The private constructor stops this final class from
 * being instantiated, so its values are only read through the class name.
 */
package com.velvera.android.buzzfeedvideoplayer;

public final class BuzzFeedVideoPlayerConfig {

    private BuzzFeedVideoPlayerConfig() {

    }

    public static final String DEBUG_HLS_VIDEO_URL = "https://devimages.apple.com.edgekey.net/streaming/examples/bipbop_16x9/bipbop_16x9_variant.m3u8";
    public static final String BFVIDEO_PLAYER_VERSION = "1.5.6";

    public static final int MAX_DROPPED_FRAME_COUNT = 50;

    public static final int MIN_BUFFER_TIME_MS = 1000;
    public static final int MIN_REBUFFER_TIME_MS = 5000;
    public static final int ALLOWED_JOINING_TIME_MS = 5000;

    public static final int UP_NEXT_NEAR_END_THRESHOLD = 15000;
}
