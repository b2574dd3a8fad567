/*
 * Creates and fills the plain show cell of a list. onCreateViewHolder inflates the cell layout and
 * keeps the parent's context. onBindViewHolder loads the model's cover with Glide, centre-cropped
 * behind a loading placeholder, and forwards taps on the container to the Callbacks if any are
 * set. onUnbindViewHolder cancels that image load. ShowViewHolder binds its two views through
 * ButterKnife in its constructor.
 */
package com.velvera.videoapp.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velvera.videoapp.R;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.ui.view.BaseViewHolder;
import com.velvera.videoapp.util.Preconditions;

/**
 * Presenter for the show cell content.
 */

public final class ShowCollectionPresenter extends AbstractViewHolderPresenter<Show> {

    private Callbacks mCallbacks;
    /**
     * Set from the parent in onCreateViewHolder and used for image loads in onBindViewHolder, so a
     * bind must follow at least one create on this instance; the latest parent's context wins.
     */
    private Context mContext;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_show_cell, parent, false);
        return new ShowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseHolder, final Show model) {
        super.onBindViewHolder(baseHolder, model);

        Preconditions.checkNotNull(model, "Model can't be null");

        final ShowViewHolder holder = (ShowViewHolder) baseHolder;
        // Show cover image
        Glide.with(mContext)
                .load(model.getCoverPhotoUrl())
                .centerCrop()
                .placeholder(R.drawable.placeholder_show_loading_drawable)
                .into(holder.coverImageView);

        // Click to open show details
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserStepLogger.logClickEvent(view);
                if (mCallbacks != null) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // since items can move after the cell was bound.
                    mCallbacks.onShowClicked(model, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void onUnbindViewHolder(BaseViewHolder baseHolder) {
        super.onUnbindViewHolder(baseHolder);
        ShowViewHolder holder = (ShowViewHolder) baseHolder;
        ImageView coverImageView = holder.coverImageView;
        if (coverImageView != null) {
            // Cancels the pending cover load for this view so a recycled holder is not later
            // filled with the previous show's image.
            Glide.clear(coverImageView);
        }

        ButterKnife.unbind(this);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    public static final class ShowViewHolder extends BaseViewHolder {

        @Bind(R.id.show_cover_imageView)
        ImageView coverImageView;

        @Bind(R.id.show_container)
        ViewGroup container;

        public ShowViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface Callbacks {

        void onShowClicked(Show show, int position);
    }
}
