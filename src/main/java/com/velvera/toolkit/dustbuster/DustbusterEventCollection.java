/*
 * Keeps events in the order they were added, each a type with its metadata map, and lets
 * Dustbuster.trackEvents walk them one by one.
 */
package com.velvera.toolkit.dustbuster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Events gathered to be handed to {@link Dustbuster#trackEvents} together.
 */
public class DustbusterEventCollection {
    private final List<DustbusterCollectionEvent> mEvents = new ArrayList<>();

    /**
     * The map is stored as given, not copied, so later changes by the caller show up when the
     * events are tracked; duplicates are kept.
     */
    public void addEvent(String type, Map<String, Object> metadata) {
        mEvents.add(new DustbusterCollectionEvent(type, metadata));
    }

    public Iterable<DustbusterCollectionEvent> getEvents() {
        return mEvents;
    }

    public static class DustbusterCollectionEvent {
        private final String mType;
        private final Map<String, Object> mMetadata;

        /**
         * Package-private, so code outside this package creates events only through addEvent.
         */
        DustbusterCollectionEvent(String type, Map<String, Object> metadata) {
            mType = type;
            mMetadata = metadata;
        }

        public String getType() {
            return mType;
        }

        public Map<String, Object> getMetadata() {
            return mMetadata;
        }
    }
}
