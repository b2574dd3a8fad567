/*
 * Subscribe button made of an icon and an uppercase title. It inflates its layout and binds fields
 * on construction. On the first layout that has a parent, it registers one listener on the nearest
 * AppBarLayout ancestor. As the bar collapses, the listener slides the title right and fades it,
 * and the icon follows. updateView switches the icon and label between the subscribed and
 * unsubscribed states.
 */
package com.velvera.videoapp.showdetail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvera.videoapp.R;
import com.velvera.videoapp.util.MathUtils;
import com.velvera.videoapp.util.UIUtils;

public class SubscribeActionView extends RelativeLayout {
    @Bind(R.id.actionview_icon) ImageView mIcon;
    @Bind(R.id.actionview_title) TextView mTextView;
    private boolean mNeedSetListener = true;

    public SubscribeActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the two base constructors call initialize; the shorter ones delegate to the
        // three-argument constructor, so it runs once per instance.
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubscribeActionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    public SubscribeActionView(Context context) {
        this(context, null, 0);
    }

    public SubscribeActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initialize() {
        inflate(getContext(), R.layout.view_subscribe_actionview, this);
        setBackgroundResource(R.drawable.default_selector);
        // Binding runs after inflation, so both ids exist in this view's children.
        ButterKnife.bind(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        setupOffsetListenerIfNeeded();
    }

    private void setupOffsetListenerIfNeeded() {
        // Registration is tried once. If no AppBarLayout ancestor is found, it is not retried.
        if (mNeedSetListener && getParent() != null) {
            mNeedSetListener = false;

            AppBarLayout appBarLayout = UIUtils.findParentInstanceOf(this, AppBarLayout.class);
            if (appBarLayout != null) {
                appBarLayout.addOnOffsetChangedListener(new OnOffsetChangedListener());
            }
        }
    }

    private class OnOffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
        private float mActionBarSize = UIUtils.getActionBarSize(getContext()) + UIUtils.getStatusBarHeight(getContext());
        /**
         * The slide spans a full action-bar-plus-status height, unlike the toolbar title's half
         * height.
         */
        private float mRange = mActionBarSize;
        /**
         * Minus 8dp, so the icon stops 8dp short of the title's full width.
         */
        private float mImageButtonOffsetTranslation = -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                getResources().getDisplayMetrics());

        public OnOffsetChangedListener() {
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            float appBarLayoutHeight = appBarLayout.getHeight();
            float textViewWidth = mTextView.getWidth(); // TODO save textViewwidth
            float factor = (i + appBarLayoutHeight - mActionBarSize) / mRange;

            // The alpha is half the raw factor, so the title is fully opaque only when twice the
            // range remains.
            float alpha = ((i + appBarLayoutHeight - mActionBarSize) / mRange) / 2f;

            factor = MathUtils.clamp(factor, 0f, 1f);
            mTextView.setAlpha(MathUtils.clamp(alpha, 0f, 1f));
            float textViewTranslation = textViewWidth * (1 - factor);
            mTextView.setTranslationX(textViewTranslation);
            // Example: app bar 600, size 200, title width 300, 8dp = 24px. At i=0: translation 0,
            // alpha 1. At i=-200: translation 0, alpha 0.5. At i=-300: title and icon at 150,
            // alpha 0.25. At i=-400: title at 300, icon clamped to 276, alpha 0.
            mIcon.setTranslationX(MathUtils.clamp(textViewTranslation, 0f, textViewWidth + mImageButtonOffsetTranslation));
        }
    }

    public void updateView(boolean isSubscribed) {
        Context context = getContext();
        // The subscribed state shows the active-notification icon and the unsubscribe label.
        if (isSubscribed) {
            mIcon.setImageResource(R.drawable.ic_notifications_active_white_24dp);
            mTextView.setText(context.getString(R.string.unsubscribe).toUpperCase());
        } else {
            mIcon.setImageResource(R.drawable.ic_add_alert_white_24dp);
            mTextView.setText(context.getString(R.string.subscribe).toUpperCase());
        }
    }
}
