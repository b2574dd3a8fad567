package com.velvera.videoapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.velvera.videoapp.R;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.ShowCollection;
import com.velvera.videoapp.util.Preconditions;
import com.velvera.videoapp.util.UIUtils;

import java.util.List;

/**
 * Manages the shows displayed in a show collection grid.
 */
public final class ShowCollectionAdapter extends CollectionAdapter {
    private Context mContext;

    public static final int VIEW_TYPE_SHOW = 2;
    public static final int VIEW_TYPE_SHOW_SPONSORED = 5;

    public ShowCollectionAdapter(@NonNull Context context) {
        Preconditions.checkNotNull(context, "Context can't be null.");

        mContext = context;
    }

    /**
     * Refreshes the adapter's list of shows.
     * @param data A ShowCollection to display
     */
    public void updateShowCollectionInventory(@NonNull ShowCollection data) {
        Preconditions.checkNotNull(data, "Shows can't be null.");

        // Builds a fresh inventory on each update, so the new shows replace the previous ones.
        Inventory inventory = new Inventory();
        buildShowGroup(inventory, data.getShows());
        updateInventory(inventory);
    }

    /**
     * Groups all shows together in a grid; promoted shows use the sponsored span.
     * @param inventory build onto the current inventory with shows.
     * @param shows A list of shows.
     */
    private void buildShowGroup(Inventory inventory, List<Show> shows) {
        Resources res = mContext.getResources();

        // Multiple view types let sponsored shows sit in the same grid with their own span.
        InventoryGroup showGroup = new InventoryGroup(VIEW_TYPE_SHOW)
                .setGridSpan(res.getInteger(R.integer.showcollection_default_grid_span))
                .setSupportsMultipleViewTypes(true)
                .setSpacing(mContext
                        .getResources()
                        .getDimensionPixelSize(R.dimen.showcollection_grid_spacing))
                .setTopPadding(getDefaultTopClearance())
                .setIncludeEdgeSpacing(false);

        for(Show show : shows) {
            // Promoted shows get the sponsored view type and span. Other shows use the group's
            // default type and span.
            if (show.isPromoted()) {
                showGroup.addItem(show, new CustomViewInfo(
                        VIEW_TYPE_SHOW_SPONSORED,
                        res.getInteger(R.integer.showcollection_sponsored_grid_span)));
            } else {
                showGroup.addItem(show);
            }
        }

        inventory.addGroup(showGroup);
    }

    /**
     * Top padding is the immersive-mode header clearance plus one grid spacing, in pixels.
     */
    private int getDefaultTopClearance() {
        return UIUtils.getImmersiveModeHeaderClearance(mContext)
                + mContext.getResources().getDimensionPixelSize(R.dimen.showcollection_grid_spacing);
    }
}
