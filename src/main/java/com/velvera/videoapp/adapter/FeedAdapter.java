package com.velvera.videoapp.adapter;

import android.support.annotation.Nullable;

import com.velvera.videoapp.data.model.FeedPage;
import com.velvera.videoapp.data.model.PageModelHelper;
import com.velvera.videoapp.data.model.Playlist;
import com.velvera.videoapp.data.model.Post;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions: optional sponsor banner at 0, then one card per playlist across all pages,
 * then an end card while the last page has a next page.
 */
public class FeedAdapter extends PresenterAdapter {
    private List<FeedPage> mFeedPages;
    private List<Playlist> mPlaylist;
    private int mItemCount;
    @Nullable private Video mSponsorVideo;
    private final boolean mSponsorBannerEnabled;

    public FeedAdapter(List<FeedPage> feedPages, boolean sponsorBannerEnabled) {
        Preconditions.checkNotNull(feedPages, "feedPages can't be null");
        mFeedPages = feedPages;
        mSponsorBannerEnabled = sponsorBannerEnabled;
        // Throws if feedPages is empty. Only the first page's intro video can become the sponsor
        // banner.
        mSponsorVideo = mFeedPages.get(0).introVideo;

        setupPlaylists();
    }

    private void setupPlaylists() {
        List<Playlist> playlist = new ArrayList<>();

        // Combine playlists from all pages to build one full list.
        for(FeedPage feedPage : mFeedPages) {
            for(Post post : feedPage.posts) {
                playlist.addAll(post.getPlaylists());
            }
        }
        mPlaylist = playlist;
        // Example: 3 playlists with the banner on gives 4 items, and 5 if the last page has a next
        // page.
        mItemCount = mPlaylist.size() + (isSponsorBannerEnabled() ? 1 : 0);
        // An extra end card is shown while more pages are available.
        if(PageModelHelper.hasNext(mFeedPages.get(mFeedPages.size() - 1))) {
            mItemCount++;
        }
    }

    /**
     * Returns the list of feedPages that make up the feed.
     */
    public List<FeedPage> getFeed() {
        return mFeedPages;
    }

    @Override
    public int getItemViewType(int position) {
        int cardType;
        if(isSponsorBannerEnabled() && position == 0) {
            cardType = CardType.BANNER;
        } else {
            // With the banner on, position 0 is the banner, so playlist indexes shift down by one.
            int newPos = (isSponsorBannerEnabled() ? position - 1: position);
            if(newPos >= mPlaylist.size() || newPos < 0) {
                cardType = CardType.END;
            } else {
                cardType = CardType.PLAYLIST;
            }
        }
        return cardType;
    }

    @Override
    public void notifyDataSetUpdated() {
        int oldItemCount = mItemCount;
        boolean hadEndCard = oldItemCount > mPlaylist.size() + (isSponsorBannerEnabled() ? 1 : 0);
        setupPlaylists();
        // A larger count is reported as an insert at the old tail. A smaller count refreshes
        // everything. Unless the count shrank, a former end card's slot now holds a playlist (or
        // the end card again), so it is announced as changed.
        if(oldItemCount < mItemCount) {
            notifyItemRangeInserted(oldItemCount, mItemCount - oldItemCount);
        } else if(oldItemCount != mItemCount) {
            notifyDataSetChanged();
        }
        if(hadEndCard && oldItemCount <= mItemCount) {
            notifyItemChanged(oldItemCount - 1);
        }
    }

    @Override
    public int getItemCount() {
        return mItemCount;
    }

    @Override
    public Object getDataForPosition(int position) {
        Object obj = null;
        if(isSponsorBannerEnabled() && position == 0) {
            obj = mSponsorVideo;
        } else {
            int newPos = (isSponsorBannerEnabled() ? position - 1: position);
            if(newPos < mPlaylist.size() && newPos >= 0) {
                Playlist playlist = mPlaylist.get(newPos);
                // A playlist with null or empty videos returns null for its position.
                if(playlist.getVideos() != null && !playlist.getVideos().isEmpty()) {
                    obj = playlist.getVideos().get(0);
                }
            } else if(newPos == mPlaylist.size()) {
                // The position after the last playlist is the end card. Return the
                // list of feedPages that make up this feed.
                obj = mFeedPages;
            }
        }
        return obj;
    }

    public boolean isSponsorBannerEnabled() {
        // The banner needs both the flag and an intro video on the first page.
        return mSponsorVideo != null && mSponsorBannerEnabled;
    }

    public final class CardType {
        public static final int PLAYLIST = 1;
        public static final int END = 2;
        public static final int BANNER = 3;

        private CardType() {

        }
    }
}
