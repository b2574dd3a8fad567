package com.velvera.android.buzzfeedvideoplayer.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.velvera.android.buzzfeedvideoplayer.ui.fragment.BuzzFeedVideoPlayerFragment;
import com.velvera.android.buzzfeedvideoplayer.util.LogUtils;

import java.lang.ref.WeakReference;

/**
 * Base fragment adapter that can work for single and multi-playlist scenarios.
 */
public abstract class VideoFragmentPagerAdapter extends FragmentStatePagerAdapter
        implements ViewPager.OnPageChangeListener {

    private static final String TAG = LogUtils.makeLogTag(VideoFragmentPagerAdapter.class);

    private static final int INVALID_POSITION = -1;
    /**
     * Held weakly so the adapter does not keep the callbacks' owner alive. Once it has been
     * collected, get() returns null and setCallbacks falls back to the fragment's no-op callbacks.
     */
    private final WeakReference<BuzzFeedVideoPlayerFragment.VideoCallbacks> mCallbacksRef;
    private int mLastPositionSelected = INVALID_POSITION;
    /**
     * Guards the one-time manual selection of the start page, because ViewPager does not call
     * onPageSelected for the page it first shows.
     */
    private boolean mIsPrepared = false;

    /**
     * Maps each page position to its live fragment. It is filled in getItem and instantiateItem
     * and emptied in destroyItem, so lookups return null for pages the pager has not kept.
     */
    private SparseArray<Fragment> mActiveFragments = new SparseArray<>();

    /**
     * Override this to load the current BuzzFeedVideo/Video Playlist
     * within the fragment.
     */
    protected abstract void onPlayerFragmentSelected(
            BuzzFeedVideoPlayerFragment frag,
            int position);

    public VideoFragmentPagerAdapter(FragmentManager fm,
                                     BuzzFeedVideoPlayerFragment.VideoCallbacks callbacks) {
        super(fm);
        mCallbacksRef = new WeakReference<>(callbacks);
    }

    @Override
    public Fragment getItem(int position) {
        BuzzFeedVideoPlayerFragment frag = new BuzzFeedVideoPlayerFragment();

        // "Register" the video player as an active fragment
        mActiveFragments.put(position, frag);

        return frag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentStatePagerAdapter can return a fragment restored from saved state without
        // calling getItem, so registering here as well keeps the map complete.
        BuzzFeedVideoPlayerFragment frag =
                (BuzzFeedVideoPlayerFragment) super.instantiateItem(container, position);

        // "Register" the video player as an active fragment
        mActiveFragments.put(position, frag);

        // Make sure that if the adapter was recently set to the ViewPager,
        // the first video is loaded.
        int videoStartPosition = getVideoStartPosition();

        // Only the start position triggers the first load. Other pages instantiated before it stay
        // unloaded until they are selected.
        if (!mIsPrepared && position == videoStartPosition) {
            mIsPrepared = true;
            // Load the first video player
            onPageSelected(videoStartPosition);
        }

        return frag;
    }

    @Override
    public void destroyItem(ViewGroup container,
                            int position,
                            Object object) {

        // "Unregister" the object from the active fragments
        mActiveFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * This allows us to access the current fragment to modify it if necessary
     *
     * @return the current or null if the fragment was not instantiated
     */
    private Fragment getActiveFragment(int position) {
        return mActiveFragments.get(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Not used at the moment.
    }

    @Override
    public void onPageSelected(int position) {
        // Clear the previous fragment's state
        if (mLastPositionSelected != INVALID_POSITION) {
            // Resetting the previous page stops its playback, so only one player runs at a time.
            clearFragmentForPosition(mLastPositionSelected);
        }

        mLastPositionSelected = position;

        BuzzFeedVideoPlayerFragment currentFrag =
                (BuzzFeedVideoPlayerFragment) getActiveFragment(position);

        if (currentFrag == null) {
            // This happens when a selection arrives before its page is instantiated, and nothing
            // is loaded for that page.
            LogUtils.LOGE(TAG, "Current fragment is null. Can't proceed.");
            return;
        }

        // Whenever we swipe to the next fragment, the current callbacks
        // receive the player information from the video.
        currentFrag.setCallbacks(mCallbacksRef.get());

        // Allow adapter implementation to load the current video/playlist
        // into the fragment using its own custom logic
        onPlayerFragmentSelected(currentFrag, position);
    }

    /**
     * Since we don't want two or more videos playing at the same time in our {@link ViewPager},
     * we reset the state of the previous fragment.
     */
    private void clearFragmentForPosition(int position) {
        BuzzFeedVideoPlayerFragment previousFrag =
                (BuzzFeedVideoPlayerFragment) getActiveFragment(position);

        if (previousFrag != null) {
            // Clear the previously played video
            previousFrag.reset();
        }
    }

    /**
     * Starts the next video inside the current fragment.
     */
    public void startNextVideoInCurrentFragment() {
        // Before any selection the position is -1, the lookup finds nothing, and the call does
        // nothing.
        BuzzFeedVideoPlayerFragment currentFrag =
                (BuzzFeedVideoPlayerFragment) getActiveFragment(mLastPositionSelected);

        if (currentFrag != null) {
            currentFrag.startNextVideo();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Not used at the moment.
    }

    /**
     * @return the position of the video queue where we should start playback from.
     */
    public abstract int getVideoStartPosition();
}
