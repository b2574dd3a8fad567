/*
 * Landscape variant that hides the header, the windowed label, the promoted area and the share
 * actions. It sizes the surface to the display's aspect ratio while the inner content frame keeps
 * the video's own ratio.
 */
package com.velvera.videoapp.presenter;

import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.data.model.VideoHelper;
import com.velvera.videoapp.ui.view.BaseViewHolder;
import com.velvera.videoapp.ui.view.FeedVideoLayout;
import com.velvera.videoapp.ui.view.VideoSurfaceContainer;

/**
 * Disables some of the features which only exist on portrait videos, such as, Header, Promoted
 * and Share View.
 */
public class FeedVideoPresenterLandscape extends FeedVideoPresenter {

    private final float mDisplayAspectRatio;

    public FeedVideoPresenterLandscape(float displayAspectRatio) {
        super();
        mDisplayAspectRatio = displayAspectRatio;
    }

    @Override
    protected void onSetupVideoHeader(BaseViewHolder holder, Video video) {
        FeedVideoLayout feedVideoLayout = (FeedVideoLayout) holder.itemView;
        feedVideoLayout.setHeaderVisibility(false);
        feedVideoLayout.setWindowedLabelVisible(false);
    }

    @Override
    protected void onSetupPromotedView(BaseViewHolder holder, Video video) {
        FeedVideoLayout feedVideoLayout = (FeedVideoLayout) holder.itemView;
        feedVideoLayout.setPromotedContentVisibility(false);
    }

    @Override
    protected void onSetupVideoSurfaceContainer(BaseViewHolder holder, Video video) {
        // The superclass still posts the thumbnail load, installs the click listener and sets an
        // aspect ratio, which the following lines replace.
        super.onSetupVideoSurfaceContainer(holder, video);
        FeedVideoLayout feedVideoLayout = (FeedVideoLayout) holder.itemView;
        // configure our video surface frame to use the display aspect ratio
        VideoSurfaceContainer container = feedVideoLayout.getVideoSurfaceContainer();
        container.setAspectRatio(mDisplayAspectRatio);
        // For example, with a display ratio of 1.5 and a video whose ratio comes out as 16:9, the
        // container is sized at 1.5 while the content frame keeps about 1.778.
        container.setContentFrameAspectRatio(VideoHelper.getAspectRatio(video, 16f / 9f));
    }

    @Override
    protected void onSetupShareActions(BaseViewHolder holder, Video video) {
        FeedVideoLayout feedVideoLayout = (FeedVideoLayout) holder.itemView;
        feedVideoLayout.setShareActionContainerVisibility(false);
    }

}
