package com.velvera.android.buzzfeedvideoplayer.ui.adapter;

import android.app.FragmentManager;

import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideo;
import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideoQueue;
import com.velvera.android.buzzfeedvideoplayer.ui.fragment.BuzzFeedVideoPlayerFragment;
import com.velvera.android.buzzfeedvideoplayer.util.Preconditions;

import java.util.List;

/**
 * Fragment pager that supports multiple playlists
 */
public class MultiPlaylistFragmentPagerAdapter extends VideoFragmentPagerAdapter {

    // The list of videos and/or playlists to play
    private BuzzFeedVideoQueue mQueue;

    /**
     * Set once any page has been loaded. Later pages reached by swiping then start at their first
     * video from time zero, not at the queue's stored order and start time.
     */
    private boolean mIsFirstVideoLoaded = false;

    public MultiPlaylistFragmentPagerAdapter(FragmentManager fm,
                                             BuzzFeedVideoPlayerFragment.VideoCallbacks callbacks,
                                             BuzzFeedVideoQueue queue) {
        super(fm, callbacks);

        Preconditions.checkNotNull(queue, "BuzzFeedQueue can't be null");

        mQueue = queue;
    }

    @Override
    protected void onPlayerFragmentSelected(BuzzFeedVideoPlayerFragment frag,
                                            int position) {
        if (mQueue.isStandalone()) {
            // Load a single video
            frag.reloadFromVideo(mQueue.getVideo());
            mIsFirstVideoLoaded = true;
        } else {
            // Load a playlist
            List<BuzzFeedVideo> playlistForPosition = mQueue.getPlaylistForPosition(position);

            // Only the first load uses the queue's values. For example, a queue with order 2 and
            // start 30000 gives (2, 30000) once, and every later selection gives (0, 0L).
            frag.reloadFromPlaylist(
                    playlistForPosition,
                    // If this is the first video to be loaded, we start from the order in playlist,
                    // otherwise we start at the beginning
                    mIsFirstVideoLoaded ? 0 : mQueue.getOrderInPlaylist(),
                    // If this is the first video to be loaded, we start from the video start time,
                    // otherwise we start at the beginning
                    mIsFirstVideoLoaded ? 0L : mQueue.getVideo().getStartPosition());

            mIsFirstVideoLoaded = true;
        }
    }

    @Override
    public int getVideoStartPosition() {
        return mQueue.getStartingPlaylist();
    }

    @Override
    public int getCount() {
        if (mQueue == null) {
            return 0;
        } else {
            // A standalone queue is always exactly one page, whatever the playlist count.
            return mQueue.isStandalone() ? 1 : mQueue.getTotalPlaylistCount();
        }
    }
}
