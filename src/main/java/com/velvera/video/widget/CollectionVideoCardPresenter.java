/*
 * Builds focusable CollectionVideoCardView cards for a leanback row and binds three item kinds to
 * them: a CollectionVideo gets its title and a Picasso-loaded thumbnail, an Action becomes a
 * text-only "See More" card, and a String sets only the title. Each ViewHolder owns one
 * PicassoImageCardViewTarget, and bind toggles its enabled flag so async image results reach video
 * cards but not Action cards. The static mContext is set in onCreateViewHolder before the holder
 * is built, because the holder constructor, image loads and the target all read it.
 */
package com.velvera.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.velvera.library.database.model.CollectionVideo;
import com.velvera.library.database.model.Video;
import com.velvera.library.network.YouTubeUtil;
import com.velvera.video.R;
import com.velvera.video.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an ImageCardView.
 */
public class CollectionVideoCardPresenter extends Presenter {
    private static final String TAG = CollectionVideoCardPresenter.class.getSimpleName();

    /**
     * Static, so it holds the context of the most recent onCreateViewHolder parent and is shared
     * by every holder and target.
     */
    private static Context mContext;
    /**
     * Width and height are in dp, passed raw to setMainImageDimensions and converted to pixels
     * only for the Picasso resize; 400 by 225 is a 16:9 frame.
     */
    private static int CARD_WIDTH = 400;
    private static int CARD_HEIGHT = 225;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Must be assigned before new ViewHolder below, since the ViewHolder constructor reads
        // mContext for its default drawable.
        mContext = parent.getContext();
        CollectionVideoCardView cardView = new CollectionVideoCardView(mContext);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setBackgroundColor(mContext.getResources().getColor(R.color.default_background));
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object object) {
        ((ViewHolder) viewHolder).mCardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        
        // Re-enabled because this holder may last have been bound to an Action, which turns the
        // target off.
        if (object instanceof CollectionVideo) {
            ((ViewHolder) viewHolder).mImageCardViewTarget.setEnabled(true);

            CollectionVideo collectionVideo = (CollectionVideo) object;
            ((ViewHolder) viewHolder).setCollectionVideo(collectionVideo);
            
            Video video = collectionVideo.getVideo();

            CollectionVideoCardView cardView = ((ViewHolder) viewHolder).mCardView;
            // Stored on the card only; CollectionVideoCardView applies it when its selection state
            // changes.
            cardView.setSelectedBackgroundColor(mContext.getResources().getColor(R.color.buzzfeed_red));

            cardView.setTitleText(video.getTitle());
            // The image is only set when the video has a thumbnail URL.
            if (video.getThumbnailUrl() != null) {
                // A YouTube video whose thumbnail URL lacks "hqdefault.jpg" gets a URL built by
                // YouTubeUtil from its external id; any other source, or a URL already containing
                // it, is loaded as stored.
                if (video.getSource().equals("youtube") && !video.getThumbnailUrl().contains("hqdefault.jpg")) {
                    ((ViewHolder) viewHolder).updateCardViewImage(YouTubeUtil.buildHighQualityThumbnail(video.getExternalId()));
                }
                else {
                    ((ViewHolder) viewHolder).updateCardViewImage(video.getThumbnailUrl());
                }
            }

            // Clears the "See\nMore" text an earlier Action bind may have left on this reused
            // card.
            cardView.setForegroundText("");
        } else if (object instanceof Action) {
            // When we are given an Action, the ImageCardView is used as a call-to-action button
            ((ViewHolder) viewHolder).mImageCardViewTarget.setEnabled(false);

            // The target was disabled just above, so a load still in flight from a previous video
            // bind cannot put an image on this text-only card.
            CollectionVideoCardView cardView = ((ViewHolder) viewHolder).mCardView;
            cardView.setMainImage(null);  // only used as action in text form
            cardView.setTitleText("");
            cardView.setContentText("");
            cardView.setForegroundText("See\nMore");
        } else if (object instanceof String) {
            String stringObject = (String) object;
            CollectionVideoCardView cardView = ((ViewHolder) viewHolder).mCardView;
            // Only the title changes for a String item; image, target flag and foreground text
            // stay as the previous bind left them.
            cardView.setTitleText(stringObject);
        }
    }

    /**
     * The Drawable cast picks that overload; a bare null would match both updateCardViewImage
     * overloads and not compile.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ViewHolder) viewHolder).updateCardViewImage((Drawable) null);
    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
        // ignored by this presenter
    }

    static class ViewHolder extends Presenter.ViewHolder {
        private CollectionVideoCardView mCardView;
        private CollectionVideo mCollectionVideo;
        /**
         * Created once per holder and reused as the destination of every thumbnail load for this
         * card.
         */
        private PicassoImageCardViewTarget mImageCardViewTarget;
        private Drawable mDefaultCardImage;

        public ViewHolder(View view) {
            super(view);
            mCardView = (CollectionVideoCardView) view;
            mImageCardViewTarget = new PicassoImageCardViewTarget(mCardView);
            // Used as the Picasso error image when a thumbnail URL fails to load.
            mDefaultCardImage = mContext.getResources().getDrawable(R.drawable.default_background);
        }

        public void setCollectionVideo(CollectionVideo collectionVideo) {
            mCollectionVideo = collectionVideo;
        }

        public CollectionVideo getCollectionVideo() {
            return mCollectionVideo;
        }

        public ImageCardView getCardView() {
            return mCardView;
        }

        protected void updateCardViewImage(String url) {
            // Loads asynchronously, resized to the card size in pixels and center-cropped; the
            // result reaches the target, which applies it only while enabled.
            Picasso.with(mContext)
                   .load(url)
                   .resize(Utils.convertDpToPixel(mContext, CARD_WIDTH), Utils.convertDpToPixel(mContext, CARD_HEIGHT))
                   .error(mDefaultCardImage)
                   .centerCrop()
                   .into(mImageCardViewTarget);
        }

        protected void updateCardViewImage(Drawable drawable) {
            mCardView.setMainImage(drawable);
        }
    }


    /**
     * A class which lets us disable images loaded with picasso.
     */
    public static class PicassoImageCardViewTarget implements Target {
        private ImageCardView mImageCardView;
        /**
         * Starts true so loads apply until an Action bind turns it off.
         */
        private boolean mEnabled = true;

        public PicassoImageCardViewTarget(ImageCardView imageCardView) {
            mImageCardView = imageCardView;
        }

        public void setEnabled(boolean enable) {
            mEnabled = enable;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Both successful and failed loads are gated by the flag.
            if (mEnabled) {
                // Wraps the bitmap using the shared static context's resources.
                Drawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                mImageCardView.setMainImage(bitmapDrawable);
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // Here the drawable is the error image given in updateCardViewImage, that is the
            // holder's default background.
            if (mEnabled) {
                mImageCardView.setMainImage(drawable);
            }
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            // ignored
        }
    }
}
