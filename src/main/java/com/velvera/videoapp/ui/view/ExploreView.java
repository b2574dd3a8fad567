package com.velvera.videoapp.ui.view;

import android.support.v7.widget.RecyclerView;

/**
 * Contract for the Explore Screen.
 */
public interface ExploreView {

    /**
     * The feed RecyclerView.
     */
    RecyclerView getRecyclerView();
}
