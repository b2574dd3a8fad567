package com.velvera.android.buzzfeedvideoplayer.player.renderers;

import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;

/**
 * Builds the TrackRenderers that a {@link BuzzFeedVideoPlayer} requires
 * to play media.
 */
public interface RendererBuilder {

    /**
     * Builds the renderers and hands them to the {@link BuzzFeedVideoPlayer}
     */
    void buildRenderers(final BuzzFeedVideoPlayer player);

    /**
     * Stops the build process
     */
    void cancel();

    /**
     * Sets the maximum bitrate that should be loaded if possible. Bitrate must be set when a
     * {@link RendererBuilder} is being created.
     */
    void setBitrateLimit(long max);
}
