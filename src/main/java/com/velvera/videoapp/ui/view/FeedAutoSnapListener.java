package com.velvera.videoapp.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvera.videoapp.framework.player.VideoTarget;

/**
 * Implementation of <code>AutoFocusController.AutoSnapListener</code> that only allows auto-snap to
 * happen if it's not the first item in the feed.
 */
public class FeedAutoSnapListener implements AutoFocusController.AutoSnapListener {
    @Override
    public boolean canAutoSnap(RecyclerView.ViewHolder holder) {
        // A holder with no adapter position reports -1, which is not 0, so snapping is allowed.
        return holder.getAdapterPosition() != 0;
    }

    @Override
    public int getSmoothScrollStartOffset(RecyclerView.ViewHolder snappedItem) {
        int pixelOffset = 0;

        // Items that are not VideoTarget.Parent get an offset of 0.
        if (snappedItem.itemView instanceof VideoTarget.Parent) {
            View videoFrame = (View) ((VideoTarget.Parent) snappedItem.itemView).getVideoTarget();
            View rvParent = (View) snappedItem.itemView.getParent();
            // The item's parent is assumed to be a RecyclerView.
            RecyclerView rv = (RecyclerView) rvParent;

            // 1. Find difference between half of the vertical size of the RV and half of the vertical size of the View.
            pixelOffset += (rvParent.getHeight() / 2) - (videoFrame.getTop()) - (videoFrame.getHeight() / 2);
            pixelOffset -= rvParent.getPaddingTop();
            // 2. Deduct the item's top decoration height.
            pixelOffset -= rv.getLayoutManager().getTopDecorationHeight(snappedItem.itemView);
        }

        return pixelOffset;
    }
}
