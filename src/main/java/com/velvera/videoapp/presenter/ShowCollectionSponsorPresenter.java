/*
 * Creates and fills a sponsored show cell. onCreateViewHolder inflates the sponsored layout and
 * keeps the parent's context. onBindViewHolder shows a sponsor row with a promoted title and brand
 * icon only when the show has both a brand and a promoted type, loads a wide cover falling back to
 * the regular one, and sends taps on the container to the Callbacks. onUnbindViewHolder cancels
 * the cover load.
 */
package com.velvera.videoapp.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.velvera.videoapp.R;
import com.velvera.videoapp.data.model.Brand;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.ui.view.BaseViewHolder;
import com.velvera.videoapp.util.Preconditions;
import com.velvera.videoapp.util.PromotedTextUtil;

/**
 * Presenter for the sponsored show cell.
 */

public class ShowCollectionSponsorPresenter extends AbstractViewHolderPresenter<Show> {

    private Callbacks mCallbacks;
    /**
     * Saved in onCreateViewHolder; the promoted title and the cover load in onBindViewHolder
     * depend on it, so creation must come first.
     */
    private Context mContext;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_show_sponsored_cell, parent, false);
        return new ShowSponsoredViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder baseHolder, final Show model) {
        super.onBindViewHolder(baseHolder, model);

        Preconditions.checkNotNull(model, "Model can't be null");
        final ShowSponsoredViewHolder holder = (ShowSponsoredViewHolder) baseHolder;
        // The brand icon loads through this application context, whereas the cover uses the saved
        // creation context; Glide ties each request to the context it is given.
        Context appContext = holder.itemView.getContext().getApplicationContext();
        final ViewGroup infoContainer = holder.showInfoContainer;
        final TextView titleTextView = holder.showTitleTextView;
        final ImageView coverImageView = holder.showCoverImageView;
        final ImageView iconImageView = holder.showIconImageView;

        // Sponsor title
        String promotedType = model.getPromotedType();
        Brand brand = model.getBrand();
        // Both a brand and a non-empty promoted type are needed; if either is missing the row is
        // hidden and its title and icon keep whatever an earlier bind left, unseen.
        if (brand != null && !TextUtils.isEmpty(promotedType)) {

            String promotedTitle = PromotedTextUtil.getDisplayStringWrapped(mContext, promotedType, brand.name);
            titleTextView.setText(promotedTitle);

            // Resets image before loading a new one (prevents flashes of old images when bound to a new model).
            iconImageView.setImageResource(R.drawable.placeholder_loading_drawable);
            // Sponsor icon
            if (!TextUtils.isEmpty(brand.imageUrl)) {
                Glide.with(appContext)
                        .load(brand.imageUrl)
                        .placeholder(R.drawable.placeholder_avatar_drawable)
                        .into(iconImageView);
            } else {
                // With no icon URL the avatar placeholder is set directly and no load is started.
                iconImageView.setImageResource(R.drawable.placeholder_avatar_drawable);
            }
            infoContainer.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the cell's layout stays the
            // same with or without sponsor info.
            infoContainer.setVisibility(View.INVISIBLE);
        }

        // Show cover image
        String wideCoverPhotoUrl = (!TextUtils.isEmpty(model.getWideCoverPhotoUrl())) ?
                model.getWideCoverPhotoUrl() : model.getCoverPhotoUrl();
        // Uses the wide cover when its URL is non-empty, otherwise the regular one; for example an
        // empty wide URL and a set cover URL load the cover URL, centre-cropped.
        Glide.with(mContext)
                .load(wideCoverPhotoUrl)
                .centerCrop()
                .into(coverImageView);

        // Click to open show details
        holder.showContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserStepLogger.logClickEvent(view);
                if (mCallbacks != null) {
                    // The position comes from the holder at tap time, not from bind time, so it
                    // reflects later moves in the adapter.
                    mCallbacks.onPromotedShowClicked(model, baseHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void onUnbindViewHolder(BaseViewHolder baseHolder) {
        super.onUnbindViewHolder(baseHolder);

        ShowSponsoredViewHolder holder = (ShowSponsoredViewHolder) baseHolder;
        ImageView coverImageView = holder.showCoverImageView;

        // Cancels the cover load so a recycled holder does not show the previous show's cover.
        Glide.clear(coverImageView);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    public static final class ShowSponsoredViewHolder extends BaseViewHolder {

        @Bind(R.id.show_sponsor_info_container)
        ViewGroup showInfoContainer;

        @Bind(R.id.show_sponsored_title)
        TextView showTitleTextView;

        @Bind(R.id.show_sponsored_cover_image)
        ImageView showCoverImageView;

        @Bind(R.id.show_sponsored_icon)
        ImageView showIconImageView;

        @Bind(R.id.show_sponsored_container)
        ViewGroup showContainer;

        public ShowSponsoredViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface Callbacks {

        void onPromotedShowClicked(Show show, int position);
    }
}
