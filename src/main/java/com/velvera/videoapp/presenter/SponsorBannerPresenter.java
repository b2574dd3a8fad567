/*
 * Presents the sponsor banner video cell and decides, from the time of its last impression,
 * whether it should appear. Binding either shows the banner with the video's aspect ratio and its
 * thumbnail on the curtain view, or hides it, according to the flag set through
 * setContentVisibility. trackSponsorIntroVideo runs once per instance: it reads the last
 * impression time through PrefUtils and records a new one when that time is 0 or at least four
 * days old. shouldShowBanner then answers from those fields. As a focus listener, the presenter
 * tells Callbacks when a banner cell gains focus.
 */
package com.velvera.videoapp.presenter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.velvera.videoapp.R;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.data.model.VideoHelper;
import com.velvera.videoapp.framework.player.VideoTarget;
import com.velvera.videoapp.ui.view.AutoFocusController;
import com.velvera.videoapp.ui.view.BaseViewHolder;
import com.velvera.videoapp.ui.view.SponsorBannerView;
import com.velvera.videoapp.ui.view.VideoSurfaceContainer;
import com.velvera.videoapp.util.Preconditions;
import com.velvera.videoapp.util.PrefUtils;

import java.util.concurrent.TimeUnit;

/**
 * Presenter for the SponsorBannerView. Provides content info based on an
 * input video model.
 */
public class SponsorBannerPresenter extends AbstractViewHolderPresenter<Video>
        implements AutoFocusController.OnFocusChangeListener {

    /**
     * Number of mTimeUnit periods after which an impression counts as expired.
     */
    private static final long EXPIRATION_INTERVAL = 4;
    private static final float DEFAULT_ASPECT_RATIO = 2.75f;

    private final long mTimeUnit;
    private final long mSponsorBannerExpiration;
    private Callbacks mSponsoredContentCallbacks;
    
    /**
     * Starts true, so banners bind visible until setContentVisibility(false); the flag is read
     * only at bind time, so a change shows on the next bind.
     */
    private boolean mIsSponsorBannerVisible = true;
    private long mLastKnownImpression;
    private long mTimeSinceLastImpression;
    /**
     * Guards trackSponsorIntroVideo so its work runs once per presenter instance.
     */
    private boolean mIsSponsorVideoTracked = false;

    public SponsorBannerPresenter() {
        // One day is 86,400,000 ms, so the expiry is 4 × 86,400,000 = 345,600,000 ms.
        mTimeUnit = TimeUnit.DAYS.toMillis(1);
        mSponsorBannerExpiration = EXPIRATION_INTERVAL * mTimeUnit;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SponsorBannerView contentView = new SponsorBannerView(parent.getContext());
        return new BaseViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseHolder, Video model) {
        super.onBindViewHolder(baseHolder, model);

        Preconditions.checkNotNull(model, "Model can't be null");

        SponsorBannerView contentView = (SponsorBannerView) baseHolder.itemView;
        VideoSurfaceContainer videoLayout =
                (VideoSurfaceContainer) contentView.getVideoTarget();

        if (mIsSponsorBannerVisible) {
            contentView.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
            videoLayout.setAspectRatio(VideoHelper.getAspectRatio(model, DEFAULT_ASPECT_RATIO));

            // Setting thumbnail for sponsor banner video
            Glide.with(BuzzFeedVideoApplication.getContext())
                    .load(model.getThumbnailUrl())
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_loading_drawable)
                    .into(videoLayout.getCurtainView());
        } else {
            contentView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnbindViewHolder(BaseViewHolder holder) {
        super.onUnbindViewHolder(holder);

        SponsorBannerView contentView = (SponsorBannerView) holder.itemView;
        VideoTarget videoTarget = contentView.getVideoTarget();
        Glide.clear(videoTarget.getCurtainView());
    }

    /**
     * True when the last impression is at most one day old or has expired. For example, an
     * impression two days ago gives 172,800,000 ms, which is above one day and below four, so the
     * result is false. Before any tracking both fields are 0, and 0 ≤ one day makes the result
     * true.
     */
    public boolean shouldShowBanner() {
        return isLastImpressionWithinTimeRange() || isSponsorBannerExpired();
    }

    public void setContentVisibility(boolean contentVisibility) {
        this.mIsSponsorBannerVisible = contentVisibility;
    }

    public void trackSponsorIntroVideo(@Nullable Video sponsorIntroVideo) {
        if (!mIsSponsorVideoTracked) {
            // The intro video's id, or an empty string when there is none, goes to PrefUtils
            // before the stored impression is read.
            PrefUtils.markSponsorBannerUpdateIfNecessary
                    (BuzzFeedVideoApplication.getContext(),
                            sponsorIntroVideo != null ? sponsorIntroVideo.getId() : "");

            // Updates calculations for last known impression.
            updateLastKnownImpression();
            
            // Only a present video with an expired impression starts a new one. Resetting the
            // elapsed time to 0 makes shouldShowBanner true through the one-day check, and the new
            // time is written back through PrefUtils.
            if (sponsorIntroVideo != null && isSponsorBannerExpired()) {
                // caching current impression
                mLastKnownImpression = System.currentTimeMillis();
                mTimeSinceLastImpression = 0L;

                PrefUtils.markSponsorBannerImpression
                        (BuzzFeedVideoApplication.getContext(), mLastKnownImpression);
            }

            mIsSponsorVideoTracked = true;
        }
    }

    private void updateLastKnownImpression() {
        mLastKnownImpression = PrefUtils.getLastKnownSponsorBannerImpression
                (BuzzFeedVideoApplication.getContext());
        // Elapsed milliseconds since the stored impression; if the stored time is 0 this equals
        // the whole clock value, but isSponsorBannerExpired treats 0 as expired anyway.
        mTimeSinceLastImpression = System.currentTimeMillis() - mLastKnownImpression;
    }

    private boolean isSponsorBannerExpired() {
        return mLastKnownImpression == 0L ||
                mTimeSinceLastImpression >= mSponsorBannerExpiration;
    }

    private boolean isLastImpressionWithinTimeRange() {
        return mTimeSinceLastImpression <= mTimeUnit;
    }

    public boolean isSponsorVideoTracked() {
        return mIsSponsorVideoTracked;
    }

    @Override
    public void onFocusChange(RecyclerView.ViewHolder holder, boolean hasFocus) {
        // Only gaining focus is reported, and only for a banner cell with callbacks set; losing
        // focus is ignored.
        if (holder.itemView instanceof SponsorBannerView && mSponsoredContentCallbacks != null) {
            if (hasFocus) {
                mSponsoredContentCallbacks.onSponsorBannerFocused();
            }
        }
    }

    @Override
    public void onSnapAction(AutoFocusController.Action action) {
        // NOOP
    }

    public void setSponsoredContentCallbacks(Callbacks sponsoredContentCallbacks) {
        this.mSponsoredContentCallbacks = sponsoredContentCallbacks;
    }

    public interface Callbacks {

        void onSponsorBannerFocused();
    }
}
