package com.velvera.android.buzzfeedvideoplayer.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velvera.android.buzzfeedvideoplayer.util.LogUtils;
import com.velvera.android.buzzfeedvideoplayer.util.SystemUiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Activity class used to create player experiences within an immersive experience.
 *
 * This class is responsible for showing/hiding UI elements, animating views, and inflating a toolbar on supported devices.
 */
public abstract class BaseImmersiveActivity extends AppCompatActivity implements SystemUiHelper.OnVisibilityChangeListener {
    private static final String TAG = LogUtils.makeLogTag(BaseImmersiveActivity.class);
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final int HIDE_ANIMATION_DURATION = 350;
    private static final int HIDE_DELAY_SHORT = 50;
    private static final int SWIPE_MAX_OFF_PATH = 250;

    /**
     * Different levels of "fullscreen" experiences.
     */
    public enum FullscreenLevel {
        /**
         * Shows no system UI by default. Users can access status bar by swiping down from top of screen.
         */
        IMMERSIVE(SystemUiHelper.LEVEL_IMMERSIVE),
        /**
         * Shows only navigation bar by default. Status Bar is never shown.
         */
        LEAN_BACK(SystemUiHelper.LEVEL_LEAN_BACK),

        /**
         * Hides only the status bar. Navigation and ActionBar are visible. Layout of Activity is left unaltered.
         */
        HIDE_STATUS_BAR(SystemUiHelper.LEVEL_HIDE_STATUS_BAR),
        /**
         * Implements {@link View#SYSTEM_UI_FLAG_LOW_PROFILE} behavior, which only dims, but does not fully hide, the navigation, ActionBar and Status Bar.
         */
        LOW_PROFILE(SystemUiHelper.LEVEL_LOW_PROFILE);

        final int level;

        FullscreenLevel(int level) {
            this.level = level;
        }
    }

    private SystemUiHelper mSystemUiHider;

    private ArrayList<View> mHideableHeaderViews = new ArrayList<>();
    private ArrayList<View> mHideableFooterViews = new ArrayList<>();
    private boolean mSuspendImmersiveToggling = false;
    private boolean mIsFooterViewEnabled = true;
    private boolean mIsFlinging = false;
    private GestureDetectorCompat mGestureDetector;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupSystemUiHider();
        mGestureDetector = new GestureDetectorCompat(this, new ImmersiveModeGestureListener());
    }

    /*
    * Uses getFullscreenLevel(), which subclasses can override to set the fullscreen mode.
    * */
    private void setupSystemUiHider() {
        final FullscreenLevel fullscreenLevel = getFullscreenLevel();
        // The enum's level value is what configures the helper. Subclasses choose the mode by
        // overriding getFullscreenLevel.
        mSystemUiHider = new SystemUiHelper(this, fullscreenLevel.level, 0, this);
    }

    protected FullscreenLevel getFullscreenLevel() {
        return FullscreenLevel.IMMERSIVE;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destroy, showSystemUi, hideSystemUi and isSystemUiVisible do nothing or return
        // false.
        mSystemUiHider = null;
    }

    /**
     * Show or hide a UI element with alpha-based transitions. The logic in this method assumes that the controls layout contain sibling views only.
     *
     * @param shown The whether to show or hide hideable views.
     */
    @Override
    public void onVisibilityChange(final boolean shown) {
        animateHideableViews(mHideableHeaderViews, shown);
        // Header views always follow system UI visibility. Footer views follow it only while
        // enabled.
        if (mIsFooterViewEnabled) {
            animateHideableViews(mHideableFooterViews, shown);
        }
    }

    protected void showSystemUi() {
        if (null != mSystemUiHider && !mSuspendImmersiveToggling) {
            mIsFlinging = false;
            mSystemUiHider.show();
            // Each show is followed by a scheduled hide, so the UI always auto-hides after 3000 ms
            // unless toggling is suspended.
            hideSystemUi();
        }
    }

    protected void hideSystemUi() {
        if (null != mSystemUiHider && !mSuspendImmersiveToggling) {
            mSystemUiHider.delayHide(AUTO_HIDE_DELAY_MILLIS);
        }
    }

    protected boolean isSystemUiVisible() {
        return null != mSystemUiHider && mSystemUiHider.isShowing();
    }


    private void animateHideableViews(@NonNull final List<View> hideableViews, final boolean shown) {
        for (final View hideableView : hideableViews) {
            ViewCompat.animate(hideableView)
                    .alpha(shown ? 1 : 0)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            // keep the view visible while it animates
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            // after fading out, make the view invisible
                            if (!shown) {
                                // INVISIBLE rather than GONE keeps the view's layout space. A
                                // cancelled fade-out leaves the view VISIBLE, because
                                // onAnimationCancel does nothing.
                                view.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }
                    }).setDuration(HIDE_ANIMATION_DURATION).withLayer().start();
        }
    }

    protected void registerHideableHeaderView(final View hideableHeaderView) {
        // Duplicates are skipped so each view gets one animation per visibility change.
        if (!mHideableHeaderViews.contains(hideableHeaderView)) {
            mHideableHeaderViews.add(hideableHeaderView);
        }
    }

    protected void unregisterHideableHeaderView(final View hideableHeaderView) {
        if (mHideableHeaderViews.contains(hideableHeaderView)) {
            mHideableHeaderViews.remove(hideableHeaderView);
        }
    }

    protected void registerHideableFooterView(final View hideableFooterView) {
        if (!mHideableFooterViews.contains(hideableFooterView)) {
            mHideableFooterViews.add(hideableFooterView);
        }
    }

    protected void unregisterHideableFooterView(final View hideableFooterView) {
        if (mHideableFooterViews.contains(hideableFooterView)) {
            mHideableFooterViews.remove(hideableFooterView);
        }
    }

    public void setSuspendUiVisibilityToggling(final boolean suspendImmersiveToggling) {
        if (mSuspendImmersiveToggling != suspendImmersiveToggling) {
            // The flag is set before acting on it, because showSystemUi checks it. On resume,
            // clearing it first lets the UI show and start its auto-hide again.
            mSuspendImmersiveToggling = suspendImmersiveToggling;

            if (mSuspendImmersiveToggling) {
                // Suspending cancels any pending hide and forces the UI visible until toggling
                // resumes.
                overrideSystemUiAutoHide(true);

                if (null != mSystemUiHider && !mSystemUiHider.isShowing()) {
                    mSystemUiHider.show();
                }
            } else {
                showSystemUi();
            }
        }
    }

    protected void setFooterViewEnabled(final boolean footerViewEnabled) {
        // This only affects later visibility changes. hideFooterViews and showFooterViews ignore
        // this flag.
        mIsFooterViewEnabled = footerViewEnabled;
    }

    protected void hideFooterViews() {
        animateHideableViews(mHideableFooterViews, false);
    }

    protected void showFooterViews() {
        animateHideableViews(mHideableFooterViews, true);
    }

    protected void overrideSystemUiAutoHide(final boolean pause) {
        // With a null helper this falls through to hideSystemUi, which also does nothing without a
        // helper.
        if (null != mSystemUiHider && pause) {
            mSystemUiHider.cancelHide();
        } else {
            hideSystemUi();
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Every touch goes to the gesture detector before normal dispatch, and its result is
        // ignored. Child views therefore still get all events, including those that also count as
        // flings or taps.
        mGestureDetector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * GestureListener that hides the system UI on vertical swipes and toggles it on taps
     */
    private final class ImmersiveModeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // mIsFlinging lets a run of vertical flings hide the UI only once. A tap or
                // showSystemUi clears it, so the next fling can hide again.
                if (isSwipingVertically(e1, e2) && !mIsFlinging && !mSuspendImmersiveToggling) {
                    mSystemUiHider.hide();
                    mIsFlinging = true;
                }
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "Error detecting fling events.", e);
            }

            // Returning false leaves the fling unconsumed by the detector.
            return false;
        }

        private boolean isSwipingVertically(final MotionEvent e1, final MotionEvent e2) {
            // The swipe counts as vertical when the Y distance is over 250 pixels. Horizontal
            // movement and velocity are not checked.
            return Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (null != mSystemUiHider && !mSuspendImmersiveToggling) {
                if (mSystemUiHider.isShowing()) {
                    // A tap while the UI is showing hides it after 50 ms. A tap while it is hidden
                    // shows it, and showSystemUi then schedules the 3000 ms auto-hide.
                    mSystemUiHider.delayHide(HIDE_DELAY_SHORT);
                } else {
                    showSystemUi();
                }
                mIsFlinging = false;
            }
            return true;
        }
    }
}
