// Stand-in for the YouTube Android Player API's YouTubeIntents (not served): builds a VIEW intent
// for the video's watch page with the two options as extras; whatever app handles it plays the video.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {
    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    private YouTubeIntents() {}

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId,
                                                          boolean fullscreen, boolean finishOnEnd) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(WATCH_URL + videoId))
                .putExtra("fullscreen", fullscreen)
                .putExtra("finish_on_end", finishOnEnd);
    }
}
