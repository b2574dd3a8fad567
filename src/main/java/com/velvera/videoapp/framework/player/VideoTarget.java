package com.velvera.videoapp.framework.player;

import android.widget.ImageView;

/**
 * A VideoTarget represents a target capable of
 * receiving updates from a video player during playback.
 */
public interface VideoTarget {

    /**
     * Reserved interface for presentation container views
     * that are used to host a {@link VideoTarget}
     */
    interface Parent {
        /**
         * Obtains the associated {@link VideoTarget}.
         * @return A {@link VideoTarget} instance.
         */
        VideoTarget getVideoTarget();
    }

    /**
     * The current playback state.
     */
    enum State {
        /**
         * A target is told of these states only through setState; this interface does not enforce
         * any order of transitions between them.
         */
        PREPARING,
        PLAYING,
        STOPPED
    }

    /**
     * Obtains a reference to the associated curtain view.
     * @return An {@link ImageView} instance.
     */
    ImageView getCurtainView();

    /**
     * Notifies {@link VideoTarget} of new aspect ratio
     * detected by the player.
     * @param aspectRatio The new aspect ratio value.
     */
    void onVideoSizeChanged(float aspectRatio);

    /**
     * Notifies {@link VideoTarget} of state changes
     * in the player.
     * @param state the new {@link State} of the player.
     */
    void setState(State state);
}
