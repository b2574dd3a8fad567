/*
 * Presents the feed's end card. Each new holder wraps a fresh FeedEndCard, and each bind stores
 * the model through the superclass and then sets the card to its PROGRESS state.
 */
package com.velvera.videoapp.presenter;

import android.view.ViewGroup;

import com.velvera.videoapp.ui.view.BaseViewHolder;
import com.velvera.videoapp.ui.view.FeedEndCard;

public class FeedEndCardPresenter extends AbstractViewHolderPresenter {
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FeedEndCard endCard = new FeedEndCard(parent.getContext());
        return new BaseViewHolder(endCard);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, Object object) {
        super.onBindViewHolder(holder, object);
        FeedEndCard card = (FeedEndCard) holder.itemView;
        card.setViewType(FeedEndCard.State.PROGRESS);
    }
}
