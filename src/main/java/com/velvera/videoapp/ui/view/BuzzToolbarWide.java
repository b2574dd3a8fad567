/*
 * A BuzzToolbar variant that uses a wider layout with a promoted area holding a sponsor icon and
 * name. setPromotedContentVisibility switches that area on or off and resizes the toolbar to one
 * of two dimension heights to fit it; hiding the area also clears the icon and the name. Touch
 * events are passed to the base handler but are always reported as unhandled.
 */
package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvera.videoapp.R;

public class BuzzToolbarWide extends BuzzToolbar {

    @Bind(R.id.toolbar_sponsor_name)
    TextView mSponsorNameTextView;

    @Bind(R.id.toolbar_promoted_container)
    ViewGroup mPromotedContainer;

    @Bind(R.id.toolbar_sponsor_icon)
    ImageView mSponsorIconImageView;

    public BuzzToolbarWide(Context context) {
        this(context, null);
    }

    public BuzzToolbarWide(Context context, AttributeSet attrs) {
        // Passes the theme's toolbarStyle attribute, so the one-argument and XML constructors get
        // the standard toolbar styling.
        this(context, attrs, R.attr.toolbarStyle);
    }

    public BuzzToolbarWide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ButterKnife.bind(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);

        // Touch events are never consumed here.
        return false;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.toolbar_actionbar_default_wide;
    }

    public void setSponsorName(String sponsorName) {
        // A null name and an empty name both clear the text.
        mSponsorNameTextView.setText(TextUtils.isEmpty(sponsorName) ? "" : sponsorName);
    }

    /**
     * Sets the visibility of the sponsored container.
     */
    public void setPromotedContentVisibility(boolean visible) {
        // Resizing happens before the visibility change. It needs layout params, so the toolbar
        // must already have them, normally from its parent.
        adjustSizeForPromotedContent(visible);

        if (!visible) {
            mSponsorIconImageView.setImageDrawable(null);
            mSponsorNameTextView.setText("");
        }

        mSponsorIconImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mSponsorNameTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        mPromotedContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void adjustSizeForPromotedContent(boolean contentVisible) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Example: visible picks explore_toolbar_height_promoted and hidden picks
        // explore_toolbar_height; setLayoutParams then requests a new layout at that height.
        layoutParams.height = contentVisible
                ? getContext().getResources().getDimensionPixelSize(R.dimen.explore_toolbar_height_promoted)
                : getContext().getResources().getDimensionPixelSize(R.dimen.explore_toolbar_height);
        setLayoutParams(layoutParams);
    }

    public ImageView getSponsorIconImageView() {
        return mSponsorIconImageView;
    }
}
