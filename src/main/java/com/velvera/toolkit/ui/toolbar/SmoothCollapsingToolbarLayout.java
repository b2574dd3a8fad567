package com.velvera.toolkit.ui.toolbar;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

import com.velvera.toolkit.R;
import com.velvera.toolkit.util.UIUtil;
import com.velvera.toolkit.util.VersionUtil;

/**
 * Like a <code>CollapsingToolbarLayout</code> but keeps a minimum collapsed height that accounts for the
 * status bar on Lollipop and an additional height on pre-Lollipop devices.
 *
 * @see android.os.Build.VERSION_CODES#LOLLIPOP
 */
public class SmoothCollapsingToolbarLayout extends CollapsingToolbarLayout {

    /**
     * A negative collapsed height means none is set, and onLayout then leaves the minimum height
     * alone.
     */
    private static final int INVALID = -1;

    private int mCollapsedHeight = INVALID;

    public SmoothCollapsingToolbarLayout(Context context) {
        super(context);
        init();
    }

    public SmoothCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmoothCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Reapplied after every superclass layout pass; init and setCollapsedHeight only ever
        // store zero or more, so this always runs.
        if (mCollapsedHeight >= 0) {
            this.setMinimumHeight(mCollapsedHeight);
        }
    }

    public void setCollapsedHeight(int collapsedHeight) {
        // Negative input clamps to 0, so a caller can never store INVALID; the minimum height also
        // takes effect now, not only at the next layout.
        mCollapsedHeight = Math.max(0, collapsedHeight);

        this.setMinimumHeight(mCollapsedHeight);
    }

    private void init() {
        //Collapsed height is the action bar plus the status bar (Lollipop) or an extra pre-Lollipop height.
        mCollapsedHeight = UIUtil.getActionBarHeight(getContext());
        if (VersionUtil.hasLollipop()) {
            mCollapsedHeight += UIUtil.getStatusBarHeight(getContext());
        } else {
            mCollapsedHeight += getResources().getDimensionPixelSize(R.dimen.toolbar_pre_l_additional_height);
        }
    }
}
