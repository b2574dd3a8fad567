package com.velvera.videoapp.ui.view;

import android.support.v7.widget.RecyclerView;

/**
 * Auto-snap hook for the feed when the orientation is landscape. Unlike the portrait listener,
 * every item may auto-snap.
 *
 * @see com.velvera.videoapp.ui.view.FeedAutoSnapListener
 */
public class FeedAutoSnapLandscapeListener extends FeedAutoSnapListener {
    @Override
    public boolean canAutoSnap(RecyclerView.ViewHolder holder) {
        // Unlike portrait, the first item is allowed to snap too.
        return true;
    }
}
