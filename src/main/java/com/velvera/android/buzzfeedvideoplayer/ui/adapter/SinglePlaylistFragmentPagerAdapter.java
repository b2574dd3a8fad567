/*
 * Maps a video queue onto pager pages, one video per page: a standalone queue gives a single page,
 * otherwise one page per video of a single playlist. When the base adapter selects a page, that
 * page's fragment is loaded with only its own video.
 */
package com.velvera.android.buzzfeedvideoplayer.ui.adapter;

import android.app.FragmentManager;

import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideo;
import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideoQueue;
import com.velvera.android.buzzfeedvideoplayer.ui.fragment.BuzzFeedVideoPlayerFragment;
import com.velvera.android.buzzfeedvideoplayer.util.Preconditions;

/**
 * Fragment pager that only supports one playlist
 */
public class SinglePlaylistFragmentPagerAdapter extends VideoFragmentPagerAdapter {

    // The list of videos and/or playlists to play
    private BuzzFeedVideoQueue mQueue;

    public SinglePlaylistFragmentPagerAdapter(FragmentManager fm,
                                              BuzzFeedVideoPlayerFragment.VideoCallbacks callbacks,
                                              BuzzFeedVideoQueue queue) {
        super(fm, callbacks);

        // getCount and the selection methods use mQueue without null checks, so the queue must be
        // non-null.
        Preconditions.checkNotNull(queue, "BuzzFeedVideoQueue can't be null");

        mQueue = queue;
    }

    @Override
    protected void onPlayerFragmentSelected(BuzzFeedVideoPlayerFragment frag,
                                            int position) {
        // A standalone queue ignores position, since its only page shows the lone video.
        BuzzFeedVideo videoToPlay =
                mQueue.isStandalone() ? mQueue.getVideo() : mQueue.getVideoFromSinglePlaylist(position);
        // reloadFromVideo empties the fragment's playlist, so the fragment reports each page's
        // video as the last one and leaves moving on to paging.
        frag.reloadFromVideo(videoToPlay);
    }

    @Override
    public int getVideoStartPosition() {
        // Pages are videos, so the start page is the video's order in the playlist.
        return mQueue.getOrderInPlaylist();
    }

    @Override
    public int getCount() {
        // A playlist of 5 videos gives pages 0 to 4.
        return mQueue.isStandalone() ? 1 : mQueue.getSinglePlaylistVideoCount();
    }
}
