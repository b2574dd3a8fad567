/*
 * Holds the keys for passing a Show between screens. The save overloads put the show, the play-all
 * flag and optional transition coordinates into Intent extras, or the show alone into a Bundle.
 * The restore methods read the same keys back.
 */
package com.velvera.videoapp.showdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvera.videoapp.data.model.Show;

public class ShowPersister {
    private static final String SHOW_KEY = "show_key";
    private static final String PLAY_ALL_VIDEOS_KEY = "play_all_videos_key";
    private static final String TRANSITION_ANIMATION_X = "transition_animation_x";
    private static final String TRANSITION_ANIMATION_Y = "transition_animation_y";

    public static Show restore(Bundle bundle) {
        return (Show) bundle.getSerializable(SHOW_KEY);
    }

    public static boolean restoreStartVideos(Bundle bundle) {
        // Returns false when the key is absent.
        return bundle.getBoolean(PLAY_ALL_VIDEOS_KEY);
    }

    /**
     * Both coordinates must be present. The restore methods return 0 for a missing key, so check
     * this first.
     */
    public static boolean hasTransitionAnimation(Bundle bundle) {
        return bundle.containsKey(TRANSITION_ANIMATION_X) && bundle.containsKey(TRANSITION_ANIMATION_Y);
    }

    public static int restoreTransitionAnimationX(Bundle bundle) {
        return bundle.getInt(TRANSITION_ANIMATION_X);
    }

    public static int restoreTransitionAnimationY(Bundle bundle) {
        return bundle.getInt(TRANSITION_ANIMATION_Y);
    }

    /**
     * Same as the next overload with shouldPlayShowVideos set to false.
     */
    public static Intent save(Context context, Class cls, Show show) {
        return new Intent(context, cls)
                .putExtra(SHOW_KEY, show)
                .putExtra(PLAY_ALL_VIDEOS_KEY, false);
    }

    public static Intent save(Context context, Class cls, Show show, boolean shouldPlayShowVideos) {
        return new Intent(context, cls)
                .putExtra(SHOW_KEY, show)
                .putExtra(PLAY_ALL_VIDEOS_KEY, shouldPlayShowVideos);
    }

    public static Intent save(Context context, Class cls, Show show, boolean shouldPlayShowVideos, int animatorX, int animatorY) {
        return new Intent(context, cls)
                .putExtra(SHOW_KEY, show)
                .putExtra(PLAY_ALL_VIDEOS_KEY, shouldPlayShowVideos)
                .putExtra(TRANSITION_ANIMATION_X, animatorX)
                .putExtra(TRANSITION_ANIMATION_Y, animatorY);
    }

    /**
     * Writes only the show, so restoreStartVideos on this bundle returns false.
     */
    public static void save(Bundle bundle, Show show) {
        bundle.putSerializable(SHOW_KEY, show);
    }
}
