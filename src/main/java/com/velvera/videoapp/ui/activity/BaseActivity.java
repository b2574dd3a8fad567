package com.velvera.videoapp.ui.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import butterknife.ButterKnife;

import com.velvera.android.buzzfeedvideoplayer.util.SystemUiHelper;
import com.velvera.videoapp.R;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.ui.view.VideoController;
import com.velvera.videoapp.ui.view.VideoControllerCallbacksImpl;
import com.velvera.videoapp.util.BaseHidingHeaderScrollListener;
import com.velvera.videoapp.util.SystemUiActionListener;
import com.velvera.videoapp.util.UIUtils;
import com.velvera.videoapp.util.ViewOverlayInterface;
import com.instabug.wrapper.support.activity.InstabugAppCompatActivity;
import com.urbanairship.google.PlayServicesUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Base activity to set up a fullscreen content view which automatically hides system ui after a delay and
 * or upon request. Calls {@link #onVisibilityChange(boolean)} on system ui hide/show as well.
 */
public abstract class BaseActivity extends InstabugAppCompatActivity implements
        SystemUiHelper.OnVisibilityChangeListener, SystemUiActionListener, ViewOverlayInterface {

    /**
     * Different levels of how fullscreen the {@link BaseActivity} appears.
     */
    public enum FullscreenLevel {
        /**
         * The level value is what setupSystemUiHider() passes to SystemUiHelper; higher values are
         * more fullscreen.
         */
        IMMERSIVE(SystemUiHelper.LEVEL_IMMERSIVE),
        LEAN_BACK(SystemUiHelper.LEVEL_LEAN_BACK),
        HIDE_STATUS_BAR(SystemUiHelper.LEVEL_HIDE_STATUS_BAR),
        LOW_PROFILE(SystemUiHelper.LEVEL_LOW_PROFILE);

        final int level;

        FullscreenLevel(int level) {
            this.level = level;
        }
    }

    /**
     * How long to delay before hiding the system UI.
     */
    public static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final int FOOTER_HIDE_ANIM_DURATION = 400;  // milliseconds
    private static final int HEADER_HIDE_ANIM_DURATION = 300;  // milliseconds
    private static final int MAIN_CONTENT_ANIM_DURATION = 350;  // milliseconds

    private boolean mFooterViewVisible = false;
    private boolean mFooterViewEnabled = true;

    private SystemUiHelper mSystemUiHider;

    private Handler mHandler;
    private Runnable mHideFooterRunnable;

    private boolean mSuspendImmersiveToggling = false;

    /**
     * Copy-on-write so a listener can unregister itself during onVisibilityChange() without
     * breaking the loop.
     */
    private CopyOnWriteArrayList<SystemUiHelper.OnVisibilityChangeListener> mOnVisibilityChangeListeners =
            new CopyOnWriteArrayList<>();

    private ArrayList<View> mHideableHeaderViews = new ArrayList<>();
    private ArrayList<View> mHideableFooterViews = new ArrayList<>();

    private HidingHeaderScrollListener mHidingHeaderScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getHideableHeaderHeight() is overridable and called here during onCreate, so an override
        // must not depend on state a subclass sets up later.
        mHidingHeaderScrollListener = new HidingHeaderScrollListener(getHideableHeaderHeight());
        mHidingHeaderScrollListener.setSnapToPositionEnabled(false);
        setupSystemUiHider();

        mHandler = new Handler();
        // Hides the footer and clears the visible flag; posted on mHandler, which is bound to the
        // thread that ran onCreate.
        mHideFooterRunnable = new Runnable() {
            @Override
            public void run() {
                onFooterAutoShowOrHide(false);
                mFooterViewVisible = false;
            }
        };
    }

    /**
     * Attaches a {@link SystemUiHelper} to this activity using the level from {@link #getFullscreenLevel()}.
     */
    private void setupSystemUiHider() {
        FullscreenLevel fullscreenLevel = getFullscreenLevel();
        mSystemUiHider = new SystemUiHelper(this, fullscreenLevel.level, 0, this);
    }

    @Override
    public void requestSystemUiAction(SystemUiAction action) {
        switch (action) {
            case SHOW_UI:
                showSystemUi();
                break;
            case HIDE_UI:
                hideSystemUi();
                break;
            case HIDE_UI_DELAYED:
                // Unlike SHOW_UI_WITH_DELAYED_HIDE, this path checks shouldHideSystemUi() and so
                // respects suspended toggling.
                hideSystemUi(AUTO_HIDE_DELAY_MILLIS);
                break;
            case TOGGLE_UI:
                toggleSystemUi();
                break;
            case SHOW_UI_WITH_DELAYED_HIDE:
                showSystemUi();
                forceHideSystemUiDelayed(AUTO_HIDE_DELAY_MILLIS);
                break;
        }
    }

    @Override
    public void registerSystemUiListener(SystemUiHelper.OnVisibilityChangeListener systemUiListener) {
        // The same listener is never added twice, so it is notified once per change.
        if (!mOnVisibilityChangeListeners.contains(systemUiListener)) {
            mOnVisibilityChangeListeners.add(systemUiListener);
        }
    }

    @Override
    public void unregisterSystemUiListener(SystemUiHelper.OnVisibilityChangeListener systemUiListener) {
        // A null listener is ignored.
        if (systemUiListener != null) {
            mOnVisibilityChangeListeners.remove(systemUiListener);
        }
    }

    @Override
    public boolean isSystemUiVisible() {
        // Reports false once the helper has been nulled in onDestroy().
        return mSystemUiHider != null && mSystemUiHider.isShowing();
    }

    @Override
    public void requestFooterVisibility(boolean shouldShow) {
        // A disabled footer is never shown.
        autoShowOrHideFooter(shouldShow && mFooterViewEnabled);
    }

    @Override
    public boolean isFooterViewVisible() {
        return mFooterViewVisible;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The content view exists by onPostCreate, so the 350 ms fade from alpha 0 to 1 can find
        // main_content.
        fadeInMainContent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.getInstance().trackActionNavigationBackPressed();
    }

    private void fadeInMainContent() {
        View mainContent = ButterKnife.findById(this, R.id.main_content);
        if (mainContent != null) {
            mainContent.setAlpha(0);
            mainContent.animate().alpha(1).setDuration(MAIN_CONTENT_ANIM_DURATION);
        } else {
            Timber.w("No main_content view ID to fade in");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ensure we get updates
        mSystemUiHider.setEnabled(true);
    }

    @Override
    protected void onPause() {
        // Disabled before super.onPause(), the reverse of the order in onResume().
        mSystemUiHider.setEnabled(false);
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (PlayServicesUtils.isGooglePlayStoreAvailable()) {
            PlayServicesUtils.handleAnyPlayServicesError(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Later show/hide calls check for null and become no-ops after this.
        mSystemUiHider = null;
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        // Hiding the system UI also forces the scrolling header out of view.
        if (!isVisible && mHidingHeaderScrollListener != null) {
            mHidingHeaderScrollListener.forceHide();
        }

        for (SystemUiHelper.OnVisibilityChangeListener listener : mOnVisibilityChangeListeners) {
            listener.onVisibilityChange(isVisible);
        }
    }

    private void toggleSystemUi() {
        if (isSystemUiVisible()) {
            hideSystemUi();
        } else {
            showSystemUi();

            // Schedule a hide()
            forceHideSystemUiDelayed(AUTO_HIDE_DELAY_MILLIS);
        }
    }

    private void showSystemUi() {
        if (mSystemUiHider != null) {
            mSystemUiHider.show();
        }
    }

    /**
     * Goes straight to the helper and skips shouldHideSystemUi(), so it hides even while toggling
     * is suspended.
     */
    protected void forceHideSystemUiDelayed(int delayMillis) {
        if (mSystemUiHider != null) {
            mSystemUiHider.delayHide(delayMillis);
        }
    }

    private void hideSystemUi() {
        hideSystemUi(0);
    }

    private void hideSystemUi(int delayMillis) {
        // No-op when the UI is already hidden or toggling is suspended. A delay of 0 or less hides
        // at once.
        if (shouldHideSystemUi()) {
            if (delayMillis > 0) {
                mSystemUiHider.delayHide(delayMillis);
            } else {
                mSystemUiHider.hide();
            }
        }
    }

    private boolean shouldHideSystemUi() {
        return mSystemUiHider != null && mSystemUiHider.isShowing() && !mSuspendImmersiveToggling;
    }

    /**
     * Enables header hide/show based on the current scroll state of the passed in recycler.
     *
     * @param recyclerView to watch for scroll changes
     */
    protected void enableHeaderAutoHide(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mHidingHeaderScrollListener);
        }
    }

    /**
     * Sets whether or not the footer view is enabled.
     *
     * @param enabled true if the footer view is enabled
     */
    protected void setFooterViewEnabled(boolean enabled){
        mFooterViewEnabled = enabled;

        // Hide the footer if it is shown while being disabled
        if (isFooterViewVisible() && !enabled) {
            autoShowOrHideFooter(false);
        }
    }

    /**
     * Called while scrolling the main content area.
     *
     * @param scrolledOffset current header offset
     */
    protected void onMainContentScrolled(int scrolledOffset){

    }

    /**
     * Shows or hides the activity footer, depending on its current state.  The footer will be
     * auto-hidden after a delay.
     */
    protected void autoShowOrHideFooter(boolean visible) {
        autoShowOrHideFooter(visible, true);
    }

    /**
     * Shows or hides the activity footer, depending on its current state.
     *
     * @param visible Whether to show or hide the footer.
     * @param autoHide Whether to auto-hide the footer after a delay.
     */
    protected void autoShowOrHideFooter(boolean visible, boolean autoHide) {
        // Nothing happens when the footer is already in the requested state, so showing an already
        // visible footer does not restart its auto-hide timer.
        if (visible != mFooterViewVisible) {
            // A pending hide is cancelled first so it cannot undo a new show.
            cancelPendingFooterAutoHide();

            // Animate the footer
            mFooterViewVisible = visible;
            onFooterAutoShowOrHide(visible);

            if (visible && autoHide) {
                delayedFooterHide();
            }
        }
    }

    /**
     * Hides the activity footer after a delay.
     */
    protected void delayedFooterHide() {
        // Hides the footer after 3000 ms; cancelPendingFooterAutoHide() removes every pending post
        // of this runnable.
        mHandler.postDelayed(mHideFooterRunnable, AUTO_HIDE_DELAY_MILLIS);
    }

    protected boolean isFooterViewEnabled() {
        return mFooterViewEnabled;
    }

    protected void cancelPendingFooterAutoHide() {
        mHandler.removeCallbacks(mHideFooterRunnable);
    }

    /**
     * Defines what should happen to the views registered to this header after auto hide/show is triggered.
     *
     * <p>By default this translates views out of view, so hidden views are still kept in place in the layout.
     *
     * @param isShown whether or not the header should now be shown
     * @see #registerHideableHeaderView(View)
     */
    protected void onHeaderAutoShowOrHide(boolean isShown) {
        for (View headerView : mHideableHeaderViews) {
            // Moves each view up by its own bottom edge, so a header not placed at y = 0 still
            // ends fully off screen.
            ViewCompat.animate(headerView)
                    .translationY(isShown ? 0 : -headerView.getBottom()) // hide with an offset of this views bottom
                    .setDuration(HEADER_HIDE_ANIM_DURATION)
                    .withLayer()
                    .setInterpolator(new DecelerateInterpolator());
        }

        if (mHidingHeaderScrollListener != null) {
            mHidingHeaderScrollListener.resetVisibility(isShown);
        }
    }

    /**
     * Defines what should happen to the views registered to this footer after auto hide/show is triggered.
     *
     * <p>By default this translates views out of view, so hidden views are still kept in place in the layout.
     *
     * @param isShown whether or not the footer should now be shown
     * @see #registerHideableFooterView(View)
     */
    protected void onFooterAutoShowOrHide(boolean isShown) {
        for (View footerView : mHideableFooterViews) {
            // When showing, the view starts one height below its place and slides to 0. When
            // hiding, it starts at 0 and slides down by its height. It stays VISIBLE either way
            // and is only moved off screen.
            footerView.setTranslationY(isShown ? footerView.getHeight() : 0); // start this view at an offset of this views height
            footerView.setVisibility(View.VISIBLE); // make the view visible to animate it in/out
            ViewCompat.animate(footerView)
                    .translationY(isShown ? 0 : footerView.getHeight()) // hide with an offset of this views height
                    .setDuration(FOOTER_HIDE_ANIM_DURATION)
                    .withLayer()
                    .setInterpolator(new DecelerateInterpolator());
        }
    }

    /**
     * Register this header view to auto hide/show when scrolling.
     *
     * @param headerView to hide with animation upon detected scrolling
     * @see #enableHeaderAutoHide(RecyclerView)
     */
    protected void registerHideableHeaderView(View headerView) {
        // Duplicates are ignored, so each view is animated once per change.
        if (!mHideableHeaderViews.contains(headerView)) {
            mHideableHeaderViews.add(headerView);
        }
    }

    /**
     * Unregister this header view to auto hide/show when scrolling.
     *
     * @param headerView to no longer hide with animation upon detected scrolling
     */
    protected void unregisterHideableHeaderView(View headerView) {
        if (mHideableHeaderViews.contains(headerView)) {
            mHideableHeaderViews.remove(headerView);
        }
    }

    /**
     * Register this footer view to auto hide/show when scrolling is detected.
     *
     * @param footerView to hide with animation upon detected scrolling
     */
    protected void registerHideableFooterView(View footerView) {
        if (!mHideableFooterViews.contains(footerView)) {
            mHideableFooterViews.add(footerView);
        }
    }

    /**
     * Unregister this footer view to auto hide/show when scrolling is detected.
     *
     * @param footerView to no longer hide with animation upon detected scrolling
     */
    protected void unregisterHideableFooterView(View footerView) {
        if (mHideableFooterViews.contains(footerView)) {
            mHideableFooterViews.remove(footerView);
        }
    }

    /**
     * Sets whether or not toggling the system ui visibility is allowed.
     *
     * @param suspendImmersiveToggling true if toggling should be suspended
     */
    protected void setSuspendImmersiveToggling(boolean suspendImmersiveToggling) {
        mSuspendImmersiveToggling = suspendImmersiveToggling;

        // in case the immersive state needs to be reset
        if (mSuspendImmersiveToggling) {
            // Suspending toggling shows the system UI, so it is never left hidden with no way to
            // toggle back.
            showSystemUi();
        }
    }

    /**
     * Sets the visibility of all registered header views.
     *
     * @param isShown whether or not header views should be visible
     */
    protected void setRegisteredHeaderVisibility(boolean isShown) {
        for (View headerView : mHideableHeaderViews) {
            // reset in case it was translated off screen
            headerView.setTranslationY(0);
            headerView.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
        }

        if (mHidingHeaderScrollListener != null) {
            // Keeps the scroll listener's idea of header visibility in step with the views.
            mHidingHeaderScrollListener.resetVisibility(isShown);
        }
    }

    /**
     * Sets the visibility of all registered footer views.
     *
     * @param isShown whether or not footer views should be visible
     */
    protected void setRegisteredFooterVisibility(boolean isShown) {
        // The footer only counts as visible if at least one footer view is registered.
        mFooterViewVisible = !mHideableFooterViews.isEmpty() && isShown;

        for (View footerView : mHideableFooterViews) {
            footerView.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns level of fullscreen the activity should have.
     *
     * @return fullscreen level to set system ui to on the current activity
     */
    protected FullscreenLevel getFullscreenLevel() {
        return FullscreenLevel.HIDE_STATUS_BAR;
    }

    /**
     * Get the height of the views that can be hidden when the main content scrolls.
     *
     * @return height in pixels of this list header
     */
    protected int getHideableHeaderHeight() {
        return UIUtils.getActionBarSize(this);
    }

    protected boolean isWideMode() {
        // Wide mode means landscape orientation only.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private final class HidingHeaderScrollListener extends BaseHidingHeaderScrollListener {

        public HidingHeaderScrollListener(int hideableHeaderHeight) {
            super(hideableHeaderHeight);
        }

        @Override
        public void onHeaderMoved(int offset) {
            onMainContentScrolled(offset);
            // Any header movement from scrolling hides a visible footer.
            if (mFooterViewVisible) {
                BaseActivity.this.autoShowOrHideFooter(false);
            }
        }

        @Override
        public void onHeaderShow() {
            BaseActivity.this.onHeaderAutoShowOrHide(true);
        }

        @Override
        public void onHeaderHide() {
            BaseActivity.this.onHeaderAutoShowOrHide(false);
        }
    }

    /**
     * Controller callbacks for a footer controller: a user action re-arms the footer's auto-hide,
     * a key press shows the footer.
     */
    public class FooterVideoControllerCallbacks extends VideoControllerCallbacksImpl {

        @Override
        public void onVideoControllerUserAction(VideoController.UserAction action, int value) {
            // Any user action cancels a pending footer hide. It is re-armed below for every action
            // except SCRUB_START.
            cancelPendingFooterAutoHide();
            switch (action) {
                case SCRUB_START:
                    // While scrubbing, the UI stays shown. In narrow mode the footer then has no
                    // auto-hide until the next action.
                    if (isWideMode()) {
                        requestSystemUiAction(SystemUiActionListener.SystemUiAction.SHOW_UI);
                    }
                    break;
                default:
                    if (isWideMode()) {
                        requestSystemUiAction(SystemUiActionListener.SystemUiAction.HIDE_UI_DELAYED);
                    } else if (isFooterViewVisible()) {
                        delayedFooterHide();
                    }
            }
        }

        @Override
        public void onVideoControllerKeyEvent(KeyEvent keyEvent) {
            // A key press on the controller brings the footer back into view.
            autoShowOrHideFooter(true);
        }
    }
}
