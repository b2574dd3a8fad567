/*
 * Binds one Buzz flow item into a card: a thumbnail loaded by Glide with a cross-fade, an HTML
 * title, and a video icon when the form mentions video. A card click must first pass a double-tap
 * guard. It then goes to the page listener, and in landscape it also asks the adapter to move the
 * selection highlight to this card.
 */
package com.velvera.toolkit.author.ui.holder;

import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvera.toolkit.R;
import com.velvera.toolkit.content.Buzz;
import com.velvera.toolkit.content.FlowItem;
import com.velvera.toolkit.util.LogUtil;
import com.velvera.toolkit.util.UIUtil;

public class AuthorBuzzGridCell extends AuthorViewHolder {

   protected ImageView videoIconView;
   public ImageView thumbnailImageView;
   public TextView titleTextView;
   protected CardView cardView;
   /**
    * Elapsed-realtime of the last accepted tap; it stays 0 until a tap is accepted.
    */
   private long mLastTapTimestamp;
   private static final String TAG = AuthorBuzzGridCell.class.getSimpleName();

   private static final int FADE_DURATION = 800;
   private static final int DOUBLE_TAP_TIMEOUT = 1000;
   protected Animation revealAnimation;

   public AuthorBuzzGridCell(View itemView) {
      super(itemView);
      thumbnailImageView = (ImageView) itemView.findViewById(R.id.thumbnail);
      titleTextView = (TextView) itemView.findViewById(R.id.title);
      cardView = (CardView) itemView.findViewById(R.id.card_view);
      videoIconView = (ImageView) itemView.findViewById(R.id.video_icon);
      revealAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.scale_reveal);
   }

   @Override
   public void populateFrom(FlowItem flowItem) {
      // The adapter routes only 'buzz' typed items here, and their content is cast to Buzz.
      final Buzz buzz = (Buzz) flowItem.getContent();

      // Link the content and the card

      cardView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (allowBuzzSelection()) {
               buzzSelected(buzz);

               // Only landscape moves the selection highlight; a portrait click just notifies the
               // listener.
               if (!UIUtil.isPortrait(cardView.getContext())) {
                  mGridItemSelected.onItemSelected(getLayoutPosition());
               }
            }
         }
      });

      // The selection foreground drawable is set only in landscape, matching where selection is
      // tracked.
      if (!UIUtil.isPortrait(cardView.getContext())) {
         cardView.setForeground(cardView.getContext().getDrawable(R.drawable.buzz_cell_foreground));
      }

      // Set the card margins
      int gridSpacing = getCardSpacingHalved(cardView.getContext());
      ((StaggeredGridLayoutManager.LayoutParams) cardView.getLayoutParams())
            .setMargins(gridSpacing, gridSpacing, gridSpacing, gridSpacing);


      // DiskCacheStrategy.SOURCE caches the downloaded source data, and crossFade fades the image
      // in over FADE_DURATION (800 ms).
      Glide.with(cardView.getContext())
            .load(buzz.getImageUrlBig())
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                  // fade in when finished
            .crossFade(FADE_DURATION)
            .into(thumbnailImageView);

      // Do the work with the text

      String title = buzz.getName();

      // The title is parsed as HTML. A null or empty title clears the recycled view's text.
      if (title != null && title.length() > 0) {
         titleTextView.setText(Html.fromHtml(title));
      } else {
         titleTextView.setText(null);
      }

      // Do work with the video icon.

      if (buzz.getForm() != null && buzz.getForm().contains("video")) {
         // Any form containing 'video' as a substring shows the icon.
         videoIconView.setVisibility(View.VISIBLE);
      } else {
         // GONE frees the icon's space, and resetting it stops a recycled card from keeping a
         // previous item's icon.
         videoIconView.setVisibility(View.GONE);
      }
   }

   /**
    * Rejects a tap less than DOUBLE_TAP_TIMEOUT ms after the last accepted one; rejected taps
    * leave the timestamp alone, so taps at 5000, 5600 and 6100 ms give accept, reject, accept
    * (6100 is 1100 after 5000).
    */
   private boolean allowBuzzSelection() {
      final String TAG = AuthorBuzzGridCell.TAG + ".allowBuzzSelection";
      boolean allowSelection = true;
      long clockTime = SystemClock.elapsedRealtime();

      LogUtil.d(TAG, "Got a click at: " + clockTime + " last was at: " + mLastTapTimestamp);

      if (clockTime - mLastTapTimestamp < DOUBLE_TAP_TIMEOUT) {
         LogUtil.d(TAG, "Preventing double tap");

         allowSelection = false;
      } else {
         mLastTapTimestamp = SystemClock.elapsedRealtime();
      }

      return allowSelection;
   }

   private void buzzSelected(Buzz buzz) {
      // Without a page listener the click is dropped.
      if (mListener != null) {
         mListener.onAuthorBuzzSeleceted(buzz);
      }
   }
}
