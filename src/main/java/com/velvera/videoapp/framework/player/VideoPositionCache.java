package com.velvera.videoapp.framework.player;

import android.support.annotation.NonNull;

/**
 * A VideoPositionCache is an abstract cache for managing
 * the positions of Video content for the purposes
 * of preserving player state.
 */
public interface VideoPositionCache {

    /**
     * Caches the position of a video using the associated contentUri.
     */
    void putEntry(@NonNull String contentUri, long position);

    /**
     * Returns cached position for a video using the
     * associated contentUri, or 0 if no position could be found.
     */
    long getEntry(@NonNull String contentUri);

    /**
     * Removes the cached position for a video using the
     * associated contentUri.
     */
    void removeEntry(@NonNull String contentUri);

    /**
     * Removes all cached positions.
     */
    void clearCache();
}
