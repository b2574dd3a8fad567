/*
 * Toolbar whose title fades in as the enclosing AppBarLayout collapses. After the first layout
 * that has a parent, it looks for the nearest AppBarLayout ancestor and registers one offset
 * listener. The listener sets the title's alpha from how much of the app bar remains past the
 * action bar plus status bar height.
 */
package com.velvera.videoapp.showdetail;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velvera.videoapp.R;
import com.velvera.videoapp.ui.view.BuzzToolbar;
import com.velvera.videoapp.util.MathUtils;
import com.velvera.videoapp.util.UIUtils;

public class ShowToolbar extends BuzzToolbar {
    /**
     * Registration is tried once. If no AppBarLayout ancestor is found, it is not retried.
     */
    private boolean mNeedSetListener = true;

    public ShowToolbar(Context context) {
        super(context);
    }

    public ShowToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize() {
        super.initialize();
        getTitleTextView().setMinWidth(getResources().getDimensionPixelSize(R.dimen.show_title_toolbar_min_width));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setupOffsetListenerIfNeeded();
    }

    private void setupOffsetListenerIfNeeded() {
        if (mNeedSetListener && getParent() != null) {
            mNeedSetListener = false;

            AppBarLayout appBarLayout = UIUtils.findParentInstanceOf(this, AppBarLayout.class);
            if (appBarLayout != null) {
                appBarLayout.addOnOffsetChangedListener(new OnOffsetChangedListener());
            }
        }
    }

    private class OnOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
        /**
         * Sizes are read once, when the listener is created.
         */
        private float mActionBarSize = UIUtils.getActionBarSize(getContext()) + UIUtils.getStatusBarHeight(getContext());
        private float mRange = mActionBarSize / 2f;
        private TextView mTextView = getTitleTextView();

        public OnOffsetChangedListener() {
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            float appBarLayoutHeight = appBarLayout.getHeight();
            // The offset i is 0 when expanded and negative when collapsing. Example: app bar 600
            // and action-plus-status size 200 give a range of 100. At i=0 the value clamps to 1,
            // so alpha is 0. At i=-350 it is 0.5, so alpha is 0.5. At i=-400 alpha is 1.
            float factor = 1 - MathUtils.clamp(((i + appBarLayoutHeight - mActionBarSize) / mRange), 0f, 1f);
            mTextView.setAlpha(factor);
        }
    }
}
