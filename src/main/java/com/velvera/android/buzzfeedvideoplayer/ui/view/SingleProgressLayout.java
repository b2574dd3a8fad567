/*
 * A progress overlay that fades itself in and then, after a longer delay, fades in its hint text.
 * It fades out or hides both views instantly on dismiss. Animated show and dismiss go through
 * animateProgressViewVisibility, which acts only when mIsProgressVisible changes. The non-animated
 * dismiss sets visibility directly and clears that flag. showDelayed posts the shared runnable so
 * that it calls show() after 2000 ms, and every dismiss removes that pending runnable from the
 * view's handler. Attaching to and detaching from a window both reset to the hidden state, and
 * detaching first cancels running fades.
 */
package com.velvera.android.buzzfeedvideoplayer.ui.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvera.android.buzzfeedvideoplayer.R;

/**
 * This progress layout is pretty much similar to other ProgressBar, yet allow animations to
 * be applied individually to itself and the hint text.
 */
public final class SingleProgressLayout extends RelativeLayout {

    private static final int DEFAULT_ANIMATION_DURATION = 300; // In ms.

    /**
     * Hint fade length: 300 + 400 = 700 ms.
     */
    private static final int DEFAULT_TEXT_APPEAR_DURATION = DEFAULT_ANIMATION_DURATION + 400;

    /**
     * Wait used by showDelayed before the posted runnable calls show().
     */
    private static final int DEFAULT_RE_NOTIFY_THRESHOLD = 2000; // In ms.

    /**
     * Start delay before the hint begins fading in. With the 700 ms fade, the hint is fully opaque
     * 3700 ms after an animated show starts.
     */
    private static final int ANIMATE_PROGRESS_USER_HINT_THRESHOLD = 3000; // In ms.

    private TextView mProgressHintTextView;

    /**
     * The animated show/dismiss path reads and updates this flag; dismiss(false) clears it, so a
     * later animated show runs again.
     */
    private boolean mIsProgressVisible = false;

    /**
     * One instance is reused so that removeCallbacks in clearPendingShowRunnable matches, by
     * identity, the runnable that showDelayed posted.
     */
    private ShowProgressRunnable mShowProgressRunnable = null;

    private class ShowProgressRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on the UI thread through postDelayed and takes the animated path, so it does
            // nothing if the overlay is already marked visible.
            show();
        }
    }

    public SingleProgressLayout(final Context context) {
        this(context, null, 0);
    }

    public SingleProgressLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleProgressLayout(final Context context, final AttributeSet attrs,
            final int defaultStyle) {
        super(context, attrs, defaultStyle);
        initializeViews(context);
        mShowProgressRunnable = new ShowProgressRunnable();
    }

    private void initializeViews(final Context context) {
        final View rootView =
                inflate(context, R.layout.view_single_progress_layout, this);
        // The hint view comes from the inflated layout, and later code uses it without a null
        // check.
        mProgressHintTextView = (TextView) rootView.findViewById(R.id.progress_user_hint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attachment starts hidden, with no fade and no pending delayed show.
        dismiss(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling both views' animations first stops a running or start-delayed fade from
        // changing alpha after the reset.
        clearProgressAnimationAndReset();
        super.onDetachedFromWindow();
    }

    private void clearProgressAnimationAndReset() {
        ViewCompat.animate(this).cancel();
        ViewCompat.animate(mProgressHintTextView).cancel();
        dismiss(false);
    }

    public void dismiss() {
        dismiss(true);
    }

    public void dismiss(final boolean animate) {
        if (animate) {
            // Fades out only if the overlay is currently marked visible; the flag is updated
            // inside.
            animateProgressViewVisibility(false);
        } else {
            // Clearing the flag lets the next animated show run instead of being skipped by the
            // guard.
            mIsProgressVisible = false;
            setProgressContainerVisibility(false);
            setProgressUserHintVisibility(false);
        }
        // Runs on both paths, so a showDelayed that has not fired yet is dropped.
        clearPendingShowRunnable();
    }

    private void clearPendingShowRunnable() {
        // getHandler() returns null while the view is not attached to a window, and the check
        // avoids calling removeCallbacks on null.
        if (getHandler() != null) {
            getHandler().removeCallbacks(mShowProgressRunnable);
        }
    }

    public void showDelayed() {
        // Each call posts the same runnable again; only dismiss removes it.
        postDelayed(mShowProgressRunnable, DEFAULT_RE_NOTIFY_THRESHOLD);
    }

    public void show() {
        show(true);
    }

    public void show(final boolean animate) {
        if (animate) {
            animateProgressViewVisibility(true);
        } else {
            // An animated dismiss leaves alpha at 0.
            setAlpha(1.0f);
            // This path leaves the hint's visibility and mIsProgressVisible unchanged.
            setProgressContainerVisibility(true);
        }
    }

    private void animateProgressViewVisibility(final boolean becomeVisible) {
        // Repeated calls in the same direction do nothing. For example, two BUFFERING events in a
        // row do not restart the fade-in.
        if (mIsProgressVisible != becomeVisible) {
            mIsProgressVisible = becomeVisible;
            handleProgressAnimation(mIsProgressVisible);
        }
    }

    private void handleProgressAnimation(final boolean becomeVisible) {
        // Initial state
        setAlpha(becomeVisible ? 0.0f : 1.0f);
        // Stays VISIBLE even when fading out so that the fade can be seen; the layout ends at
        // alpha 0 while still VISIBLE.
        setVisibility(View.VISIBLE);

        ViewCompat.animate(this)
                .alpha(becomeVisible ? 1.0f : 0.0f)
                .setDuration(DEFAULT_ANIMATION_DURATION)
                .withLayer()
                .start();

        if (becomeVisible) {
            // Animate progress user hint with delay.
            mProgressHintTextView.setAlpha(0.0f);
            mProgressHintTextView.setVisibility(View.VISIBLE);
            ViewCompat.animate(mProgressHintTextView)
                    .alpha(1.0f)
                    .setDuration(DEFAULT_TEXT_APPEAR_DURATION)
                    .withLayer()
                    .setStartDelay(ANIMATE_PROGRESS_USER_HINT_THRESHOLD)
                    .start();
        } else {
            // Cancels the hint's fade-in, which may still be waiting in its 3000 ms start delay,
            // before fading the hint out.
            ViewCompat.animate(mProgressHintTextView).cancel();
            ViewCompat.animate(mProgressHintTextView)
                    .alpha(0.0f)
                    .withLayer()
                    .setDuration(SingleProgressLayout.DEFAULT_ANIMATION_DURATION)
                    .start();
        }
    }

    private void setProgressContainerVisibility(final boolean becomeVisible) {
        setVisibility(becomeVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setProgressUserHintVisibility(final boolean becomeVisible) {
        mProgressHintTextView.setVisibility(becomeVisible ? View.VISIBLE : View.INVISIBLE);
    }

}
