package com.velvera.android.buzzfeedvideoplayer.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

/**
 * Shows and hides the system UI of an activity at one of four levels, and tells a listener when it
 * is shown or hidden (by this helper, or by the system while the helper is enabled).
 */
public final class SystemUiHelper {

    /** Dims the system bars. */
    public static final int LEVEL_LOW_PROFILE = 0;
    /** Hides the status bar; the layout stays as it is. */
    public static final int LEVEL_HIDE_STATUS_BAR = 1;
    /** Hides the status and navigation bars until the user touches the screen. */
    public static final int LEVEL_LEAN_BACK = 2;
    /** Hides the status and navigation bars until the user swipes from an edge. */
    public static final int LEVEL_IMMERSIVE = 3;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    private final Window mWindow;
    private final OnVisibilityChangeListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Flags set only while hidden; the system clears them when it shows its UI again. */
    private final int mHiddenFlags;
    private final int mShowFlags;
    private final int mHideFlags;
    private boolean mShowing = true;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final View.OnSystemUiVisibilityChangeListener mSystemUiListener =
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(final int visibility) {
                    setShowing((visibility & mHiddenFlags) == 0);
                }
            };

    /**
     * @param flags further View.SYSTEM_UI_FLAG_* values to set while hidden.
     */
    public SystemUiHelper(final Activity activity, final int level, final int flags,
            final OnVisibilityChangeListener listener) {
        mWindow = activity.getWindow();
        mListener = listener;
        switch (level) {
            case LEVEL_LOW_PROFILE:
                mHiddenFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                break;
            case LEVEL_HIDE_STATUS_BAR:
                mHiddenFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
                break;
            default:
                mHiddenFlags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                break;
        }
        // The fuller levels lay the content out under the bars, so it does not move as they come
        // and go.
        mShowFlags = level >= LEVEL_LEAN_BACK ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : 0;
        mHideFlags = mShowFlags | mHiddenFlags | flags
                | (level == LEVEL_IMMERSIVE ? View.SYSTEM_UI_FLAG_IMMERSIVE : 0);
    }

    public void show() {
        cancelHide();
        mWindow.getDecorView().setSystemUiVisibility(mShowFlags);
        setShowing(true);
    }

    public void hide() {
        cancelHide();
        mWindow.getDecorView().setSystemUiVisibility(mHideFlags);
        setShowing(false);
    }

    public void delayHide(final long delayMillis) {
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, delayMillis);
    }

    public void cancelHide() {
        mHandler.removeCallbacks(mHideRunnable);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * While enabled, changes the system makes (the user bringing its UI back) reach the listener.
     */
    public void setEnabled(final boolean enabled) {
        mWindow.getDecorView().setOnSystemUiVisibilityChangeListener(
                enabled ? mSystemUiListener : null);
    }

    private void setShowing(final boolean showing) {
        if (mShowing != showing) {
            mShowing = showing;
            mListener.onVisibilityChange(showing);
        }
    }
}
