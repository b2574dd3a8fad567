/*
 * Creates FeedVideoLayout rows for videos and fills them on bind through four overridable steps in
 * a fixed order: header, promoted sponsor, video surface and share actions. Unbind cancels pending
 * Glide loads and clears images and texts, so a recycled row does not show the previous video's
 * content. Clicks on the avatar, the video surface and the share actions are logged through
 * UserStepLogger and forwarded to a Callbacks object. That object defaults to a shared no-op stub,
 * so handlers can call it without null checks.
 */
package com.velvera.videoapp.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvera.videoapp.R;
import com.velvera.videoapp.data.model.Brand;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.data.model.VideoHelper;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.ui.view.BaseViewHolder;
import com.velvera.videoapp.ui.view.FeedVideoLayout;
import com.velvera.videoapp.ui.view.VideoSurfaceContainer;
import com.velvera.videoapp.util.PromotedTextUtil;
import com.velvera.videoapp.util.ShareUtil;

import java.util.Date;

/**
 * Generates a {@link FeedVideoLayout} as it's primary view.  It delegates various
 * "step-2" methods for setting up the video based on whether the video in question is generic,
 * promoted, portrait, or landscape.  If you need to do more complex setup specific to those
 * case, override the appropriate method below.
 */
public class FeedVideoPresenter extends AbstractViewHolderPresenter<Video> {

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FeedVideoLayout feedVideoLayout = new FeedVideoLayout(parent.getContext());
        return new BaseViewHolder(feedVideoLayout);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final Video video) {
        // Subclasses change behaviour by overriding the steps, not this method. Each step casts
        // holder.itemView to FeedVideoLayout, so the holder must come from onCreateViewHolder
        // here.
        super.onBindViewHolder(holder, video);
        onSetupVideoHeader(holder, video);
        onSetupPromotedView(holder, video);
        onSetupVideoSurfaceContainer(holder, video);
        onSetupShareActions(holder, video);
    }

    @Override
    public void onUnbindViewHolder(BaseViewHolder holder) {
        super.onUnbindViewHolder(holder);
        FeedVideoLayout feedVideoLayout = (FeedVideoLayout) holder.itemView;
        unbindImageView(feedVideoLayout.getVideoSurfaceContainer().getCurtainView());
        unbindImageView(feedVideoLayout.getAvatarIconImageView());
        unbindImageView(feedVideoLayout.getPromotedSponsorIconImageView());

        // Texts are blanked too, so a stale title or sponsor line cannot show before the next bind
        // sets new ones.
        feedVideoLayout.getVideoHeaderTextView().setText("");
        feedVideoLayout.setPromotedSponsorDisplayText("");
    }

    private void unbindImageView(ImageView imageView) {
        // Glide.clear cancels any request still pending for this view, so a late image cannot land
        // in a row now showing another video; nulling the drawable then removes the old image at
        // once.
        Glide.clear(imageView);
        imageView.setImageDrawable(null);
    }

    protected void onSetupVideoHeader(final BaseViewHolder holder, final Video video) {
        final FeedVideoLayout feedVideoLayout = (FeedVideoLayout) holder.itemView;
        // Loads use the application context, so Glide ties them to the app's lifecycle rather than
        // to the hosting activity's.
        final Context appContext = feedVideoLayout.getContext().getApplicationContext();
        Date windowedLabelExpiration = video.getWindowedLabelExpiration();
        // The label shows only while the expiration lies in the future by the device clock at bind
        // time; a null or past date hides it.
        if (windowedLabelExpiration != null && windowedLabelExpiration.after(new Date())) {
            feedVideoLayout.setWindowedLabelVisible(true);
        } else {
            feedVideoLayout.setWindowedLabelVisible(false);
        }

        final String title = video.getTitle();
        final TextView videoHeaderTextView = feedVideoLayout.getVideoHeaderTextView();
        if (!TextUtils.isEmpty(title)) {
            videoHeaderTextView.setText(video.getTitle());
            videoHeaderTextView.setVisibility(View.VISIBLE);
        } else {
            videoHeaderTextView.setText("");
            // GONE rather than INVISIBLE, so an untitled video leaves no empty header space.
            videoHeaderTextView.setVisibility(View.GONE);
        }

        Show show = video.getShow();
        ViewGroup avatarIconContainer = feedVideoLayout.getAvatarIconContainer();
        // A show without an avatar URL is treated the same as no show.
        boolean isShowAvailable = show != null && !TextUtils.isEmpty(show.getAvatarImageUrl());
        if (isShowAvailable) {
            feedVideoLayout.setAvatarIconVisibility(true);
            Glide.with(appContext).load(show.getAvatarImageUrl())
                    .placeholder(R.drawable.placeholder_avatar_drawable)
                    .into(feedVideoLayout.getAvatarIconImageView());
            // A new listener is set on each bind and captures this bind's holder. getCallbacks()
            // is read at click time, so a later setCallbacks also reaches rows that are already
            // bound.
            avatarIconContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    UserStepLogger.logClickEvent(v);
                    getCallbacks().onShowAvatarClicked(holder);
                }
            });
        } else {
            feedVideoLayout.setAvatarIconVisibility(false);
        }
    }

    protected void onSetupPromotedView(final BaseViewHolder holder, final Video video) {
        final FeedVideoLayout feedVideoLayout = (FeedVideoLayout) holder.itemView;
        final Context appContext = feedVideoLayout.getContext().getApplicationContext();
        String promotedType = video.getPromotedType();
        Brand brand = video.getBrand();
        // Promoted content needs both a brand and a non-empty promoted type; if either is missing,
        // the whole promoted area is hidden.
        boolean isPromotedContent = brand != null && !TextUtils.isEmpty(promotedType);
        if (isPromotedContent) {
            String displayText = PromotedTextUtil.getDisplayString(appContext, promotedType, brand.name);
            feedVideoLayout.setPromotedSponsorDisplayText(displayText, true);
            if (!TextUtils.isEmpty(brand.imageUrl)) {
                Glide.with(appContext).load(brand.imageUrl)
                        .placeholder(R.drawable.placeholder_avatar_drawable)
                        .into(feedVideoLayout.getPromotedSponsorIconImageView());
            } else {
                // Without a brand image URL the placeholder is set directly, so the icon still
                // shows something.
                feedVideoLayout.getPromotedSponsorIconImageView().setImageResource(R.drawable.placeholder_avatar_drawable);
            }
            feedVideoLayout.setPromotedContentVisibility(true);
        } else {
            feedVideoLayout.setPromotedContentVisibility(false);
        }
    }

    protected void onSetupVideoSurfaceContainer(final BaseViewHolder holder, final Video video) {
        final FeedVideoLayout feedVideoLayout = (FeedVideoLayout) holder.itemView;
        final Context appContext = feedVideoLayout.getContext().getApplicationContext();
        VideoSurfaceContainer playerSurface = feedVideoLayout.getVideoSurfaceContainer();
        // The video and 16f / 9f (about 1.778) are passed to VideoHelper.getAspectRatio, and the
        // result sizes the player surface.
        float aspectRatio = VideoHelper.getAspectRatio(video, 16f/9f);
        playerSurface.setAspectRatio(aspectRatio);

        // Load the thumbnail image after the next layout pass
        final ImageView curtainImageView = playerSurface.getCurtainView();
        playerSurface.post(new Runnable() {
            @Override
            public void run() {
                if (appContext == null || curtainImageView == null) {
                    return;
                }
                // Load with the application context
                Glide.with(appContext).load(video.getThumbnailUrl())
                        .centerCrop()
                        .placeholder(R.drawable.placeholder_loading_drawable)
                        .into(curtainImageView);
            }
        });
        playerSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserStepLogger.logClickEvent(v);
                // Like the avatar listener, this one is replaced on every bind and forwards only
                // the holder.
                getCallbacks().onVideoClicked(holder);
            }
        });
    }

    protected void onSetupShareActions(final BaseViewHolder holder, final Video video) {
        final FeedVideoLayout feedVideoLayout = (FeedVideoLayout) holder.itemView;
        feedVideoLayout.setShareActionContainerVisibility(true);
        // Exactly three share actions are made visible here (Facebook, SMS and the system
        // default), and the default title hint is hidden.
        feedVideoLayout.setShareActionVisibility(true,
                ShareUtil.ShareAction.FACEBOOK,
                ShareUtil.ShareAction.SMS,
                ShareUtil.ShareAction.SYSTEM_DEFAULT);
        feedVideoLayout.setShareDefaultTitleHintVisibility(false);
        feedVideoLayout.setShareActionItemClickListener(new FeedVideoLayout.OnShareActionItemClickListener() {
            @Override
            public void onShareActionItemClicked(View v, ShareUtil.ShareAction shareEvent) {
                UserStepLogger.logClickEvent(v);
                mCallbacks.onShareActionItemClicked(holder, shareEvent);
            }
        });
    }

    public interface Callbacks {
        void onShowAvatarClicked(BaseViewHolder holder);
        void onVideoClicked(BaseViewHolder holder);
        void onShareActionItemClicked(BaseViewHolder holder, ShareUtil.ShareAction shareEvent);
    }

    /**
     * One stateless stub shared by all instances; every method does nothing, so clicks that happen
     * before setCallbacks are ignored.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onShowAvatarClicked(BaseViewHolder holder) { /* no-op */ }
        @Override
        public void onVideoClicked(BaseViewHolder holder) { /* no-op */ }
        @Override
        public void onShareActionItemClicked(BaseViewHolder holder, ShareUtil.ShareAction shareEvent) { /* no-op */ }
    };
    private Callbacks mCallbacks = sDummyCallbacks;
    public void setCallbacks(Callbacks callbacks) {
        // Passing null restores the no-op stub, so mCallbacks is never null.
        mCallbacks = (callbacks == null) ? sDummyCallbacks : callbacks;
    }
    /**
     * Subclasses use this to reach the callbacks from their own listeners.
     */
    protected Callbacks getCallbacks() {
        return mCallbacks;
    }
}
