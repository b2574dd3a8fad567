/*
 * Bundles a current video with zero or more playlists keyed by int slot, plus a starting slot and
 * an order within it, all set through the nested Builder. Lookups treat the slots as positions 0
 * to size-1, and the single-playlist helpers read only slot 0. The queue keeps the builder's own
 * SparseArray, so playlists added to the builder after build() also appear in queues it already
 * built.
 */
package com.velvera.android.buzzfeedvideoplayer.model;

import android.util.SparseArray;

import java.util.List;

public final class BuzzFeedVideoQueue {

    private final BuzzFeedVideo mVideo;
    private final SparseArray<List<BuzzFeedVideo>> mVideoPlaylists;
    private final int mStartingPlaylist;
    private final int mOrderInPlaylist;

    private BuzzFeedVideoQueue(Builder builder) {
        mVideo = builder.video;
        mStartingPlaylist = builder.startingPlaylist;
        mOrderInPlaylist = builder.orderInPlaylist;
        mVideoPlaylists = builder.videoPlaylists;
    }

    public BuzzFeedVideo getVideo() {
        return mVideo;
    }

    public int getStartingPlaylist() { return mStartingPlaylist; }

    public int getOrderInPlaylist() { return mOrderInPlaylist; }

    /**
     * Returns null when hasPlaylistForPosition rejects the position. It also returns null when
     * that key was never added, since SparseArray.get returns null for a missing key.
     */
    public List<BuzzFeedVideo> getPlaylistForPosition(int position) {
        return hasPlaylistForPosition(position) ? mVideoPlaylists.get(position) : null;
    }

    /**
     * Compares against the number of stored playlists, not their keys. With keys 0 and 5 the size
     * is 2, so position 5 gives false and position 1 gives true. A negative position also passes
     * this check.
     */
    public boolean hasPlaylistForPosition(int position) {
        return mVideoPlaylists.size() > 0 && position < mVideoPlaylists.size();
    }

    /**
     * Standalone only when no playlists were added and the video itself has no parent playlist id.
     */
    public boolean isStandalone() {
        return mVideoPlaylists.size() == 0 && mVideo.isStandaloneVideo();
    }

    public int getTotalPlaylistCount() { return mVideoPlaylists.size(); }

    /**
     * Gives 0 when no playlists exist or slot 0 holds null, otherwise the size of the slot-0 list.
     */
    public int getSinglePlaylistVideoCount() {
        return mVideoPlaylists.size() > 0 && mVideoPlaylists.get(0) != null ? mVideoPlaylists.get(0).size() : 0;
    }

    public BuzzFeedVideo getVideoFromSinglePlaylist(int order) {
        // Returns null when the first slot holds null or order is at or past its end.
        return hasPlaylistForPosition(0) && mVideoPlaylists.get(0) != null && order < mVideoPlaylists.get(0).size() ? mVideoPlaylists.get(0).get(order) : null;
    }

    public static class Builder {

        /**
         * Defaults point at the first playlist slot and the first video in it.
         */
        private int startingPlaylist = 0;
        private int orderInPlaylist = 0;
        private SparseArray<List<BuzzFeedVideo>> videoPlaylists = new SparseArray<>();
        private final BuzzFeedVideo video;

        public Builder(BuzzFeedVideo video) {
            if (video == null) {
                throw new IllegalArgumentException("Required params can't be null.");
            }

            this.video = video;
        }

        public Builder withStartingPlaylist(int startingPlaylist) {
            this.startingPlaylist = startingPlaylist;
            return this;
        }

        public Builder withOrderInPlaylist(int orderInPlaylist) {
            this.orderInPlaylist = orderInPlaylist;
            return this;
        }

        /**
         * SparseArray.append keeps keys in sorted order, and a key already present is replaced
         * rather than duplicated.
         */
        public Builder withPlaylistAtIndex(int index, List<BuzzFeedVideo> playlist) {
            this.videoPlaylists.append(index, playlist);
            return this;
        }

        /**
         * Uses slot 0, so it replaces any playlist already added at index 0.
         */
        public Builder withSinglePlaylist(List<BuzzFeedVideo> playlist) {
            this.videoPlaylists.append(0, playlist);
            return this;
        }

        public BuzzFeedVideoQueue build() {
            return new BuzzFeedVideoQueue(this);
        }
    }
}
