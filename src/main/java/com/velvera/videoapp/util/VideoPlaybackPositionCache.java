/*
 * Maps content URIs to playback positions in an access-ordered LinkedHashMap that evicts the least
 * recently used entry. An unknown URI reads as position 0.
 */
package com.velvera.videoapp.util;

import android.support.annotation.NonNull;

import com.velvera.videoapp.framework.player.VideoPositionCache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Playback positions kept in memory, least recently used first out once maxItems are held.
 */
public class VideoPlaybackPositionCache implements VideoPositionCache {
    private final LinkedHashMap<String, Long> mPositions;

    public VideoPlaybackPositionCache(final int maxItems) {
        // true selects access order, so get moves an entry to the newest end. With maxItems 2: put
        // a, put b, get a, put c evicts b.
        mPositions = new LinkedHashMap<String, Long>(maxItems, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
                // Checked after each put; at maxItems + 1 entries the eldest is dropped.
                return size() > maxItems;
            }
        };
    }

    @Override
    public void putEntry(@NonNull String contentUri, long position) {
        mPositions.put(contentUri, position);
    }

    @Override
    public long getEntry(@NonNull String contentUri) {
        Long position = mPositions.get(contentUri);
        return position != null ? position : 0;
    }

    @Override
    public void removeEntry(@NonNull String contentUri) {
        mPositions.remove(contentUri);
    }

    @Override
    public void clearCache() {
        mPositions.clear();
    }
}
