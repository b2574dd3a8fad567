/*
 * Pairs one video with an optional playlist. The one-argument constructor leaves the playlist
 * null, so callers of getPlaylist must handle null, and setPlaylist can attach or replace the
 * playlist later.
 */
package com.velvera.android.buzzfeedvideoplayer.model;

import android.support.annotation.Nullable;

import java.util.List;

public class BuzzFeedVideoInfo {

    private BuzzFeedVideo mVideo;
    private List<BuzzFeedVideo> mPlaylist;

    public BuzzFeedVideoInfo(BuzzFeedVideo video, @Nullable List<BuzzFeedVideo> playlist) {
        this.mVideo = video;
        this.mPlaylist = playlist;
    }

    public BuzzFeedVideoInfo(BuzzFeedVideo video) {
        this(video, null);
    }

    public BuzzFeedVideo getVideo() {
        return mVideo;
    }

    public List<BuzzFeedVideo> getPlaylist() {
        return mPlaylist;
    }

    public void setPlaylist(List<BuzzFeedVideo> playlist) {
        this.mPlaylist = playlist;
    }
}
