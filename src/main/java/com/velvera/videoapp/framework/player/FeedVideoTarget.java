package com.velvera.videoapp.framework.player;

import android.view.TextureView;
import android.widget.TextView;

/**
 * FeedVideoTarget outlines properties for feed video player target view.
 */
public interface FeedVideoTarget extends VideoTarget {
    /**
     * Text view the debug overlay helper writes into when the overlay is enabled.
     */
    TextView getDebugTextView();

    /**
     * Its surface texture is what the presenter hands to the player.
     */
    TextureView getTextureView();

    void setDebugViewVisible(boolean visible);
}
