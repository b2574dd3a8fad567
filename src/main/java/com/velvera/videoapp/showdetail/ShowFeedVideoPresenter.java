/*
 * Presents video cards for show feeds: it builds the header the way the base presenter does, then
 * hides the avatar icon.
 */
package com.velvera.videoapp.showdetail;

import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.presenter.FeedVideoPresenter;
import com.velvera.videoapp.ui.view.BaseViewHolder;
import com.velvera.videoapp.ui.view.FeedVideoLayout;

public class ShowFeedVideoPresenter extends FeedVideoPresenter {
    @Override
    protected void onSetupVideoHeader(BaseViewHolder holder, Video video) {
        super.onSetupVideoHeader(holder, video);
        ((FeedVideoLayout) holder.itemView).setAvatarIconVisibility(false);
    }
}
