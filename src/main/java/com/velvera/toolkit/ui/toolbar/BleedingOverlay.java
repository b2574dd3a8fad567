package com.velvera.toolkit.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velvera.toolkit.util.UIUtil;
import com.velvera.toolkit.util.VersionUtil;

/**
 * An overlay for a <code>CollapsingToolbarLayout</code> that hides the status 'bleed' under the statusbar effect until the header has scrolled down.
 *
 * @see SmoothCollapsingToolbarLayout
 * @see android.os.Build.VERSION_CODES#LOLLIPOP
 */
public class BleedingOverlay extends View {

    public BleedingOverlay(Context context) {
        super(context);
    }

    public BleedingOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BleedingOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Calculates and updates the alpha of the overlay based on the bleedOffset and the scrollable range of the layout
     *
     * @param bleedOffset  the offset between the top of the CollapsingToolbarLayout and where the desired overlay should be located.
     * @param bottomAnchor <code>true</code>, the bleedOffset will be based from the bottom of the layout.
     */
    public void onOffsetChanged(int bleedOffset, boolean bottomAnchor) {
        // scrollTarget is the scroll distance over which the alpha ramps: the measured height
        // minus the action bar, and also minus the status bar on Lollipop.
        float scrollTarget = this.getMeasuredHeight() - UIUtil.getActionBarHeight(getContext());
        if (VersionUtil.hasLollipop()) {
            scrollTarget -= UIUtil.getStatusBarHeight(getContext());
        }

        if (bottomAnchor) {
            // Measures the offset's size from the far end of the range; e.g. scrollTarget 300 and
            // bleedOffset -300 (or 300) give 0, so alpha 0.
            bleedOffset = (int) scrollTarget - Math.abs(bleedOffset);
        }

        // Alpha grows linearly with the offset's size, whatever its sign, and is clamped to [0,
        // 1]; e.g. offset -150 with target 300 gives 0.5.
        float overlayAlpha = Math.min(1f, Math.max(0f, Math.abs(bleedOffset) / scrollTarget));
        setAlpha(overlayAlpha);
    }

    /**
     * Calculates and updates the alpha of the overlay based on the bleedOffset and the scrollable range of the layout
     *
     * @param bleedOffset the offset between the top of the CollapsingToolbarLayout and where the desired overlay should be located.
     */
    public void onOffsetChanged(int bleedOffset) {
        onOffsetChanged(bleedOffset, false);
    }
}
