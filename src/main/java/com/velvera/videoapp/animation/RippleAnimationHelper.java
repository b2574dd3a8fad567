package com.velvera.videoapp.animation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.velvera.videoapp.ui.view.RippleView;
import com.velvera.videoapp.util.UIUtils;

/**
 * Helper class for encapsulating add/removing ripple views to/from an activity and calculating
 * ripple coords automatically when provided a view
 */
public final class RippleAnimationHelper {

    /**
     * Passed to RippleView.startReverseRipple as its start delay.
     */
    private static final long REVERSE_RIPPLE_START_DELAY = 300l;

    /**
     * Helper for handling bindings to a view. Adds a new {@link RippleView} to the root view of the
     * provided activity and accounts for ripple offsets if the activity root does not account for
     * system window insets.
     * @param activity Activity are are binding to.
     * @return New RippleAnimationHelper bound to the provided activity.
     */
    public static RippleAnimationHelper bind(final Activity activity) {
        return new RippleAnimationHelper(activity);
    }

    private RippleView mRippleView;
    private int mRippleOffsetY;

    /**
     * The ripple view is created per activity. Each bind call adds one more RippleView to that
     * activity's content frame.
     */
    private RippleAnimationHelper(final Activity activity) {
        mRippleView = new RippleView(activity);

        final ViewGroup contentFrame = (ViewGroup) activity.findViewById(android.R.id.content);
        // Appended as the last child, so it is drawn above the activity's existing content.
        contentFrame.addView(mRippleView);

        // Screen coordinates include the status bar. When the content frame does not fit system
        // windows, its origin sits below the status bar. So the status bar height is subtracted
        // from every computed Y. Otherwise the offset stays 0.
        if (!contentFrame.getFitsSystemWindows()) {
            mRippleOffsetY = -UIUtils.getStatusBarHeight(activity);
        }
    }

    /**
     * Starts a reverse ripple that can optionally notify listeners on events. Does nothing if the
     * ripple view is not attached.
     * @param listener Optional listener for start/end events for when ripple starts and stops.
     */
    public void startReverseRipple(final RippleView.RippleListener listener) {
        // An unattached view is skipped entirely, and the listener is not replaced.
        if (mRippleView.isAttached()) {
            mRippleView.setRippleViewListener(listener);
            mRippleView.startReverseRipple(REVERSE_RIPPLE_START_DELAY);
        }
    }

    /**
     * Begin a ripple from the center of the provided view
     * @param view View from which to start the ripple from
     * @param listener Optional listener for providing events on ripple start/end
     */
    public void startRipple(final View view, final RippleView.RippleListener listener) {
        final int[] viewCoords = new int[2];
        view.getLocationOnScreen(viewCoords);
        // Centre of the view in screen coordinates, shifted by the status bar offset. For example,
        // a view at (100, 300) sized 200x80 with a 75px offset gives (200, 265). Odd sizes
        // truncate by integer division.
        final int startX = viewCoords[0] + view.getWidth() / 2;
        final int startY = viewCoords[1] + view.getHeight() / 2 + mRippleOffsetY;

        startRipple(startX, startY, listener);
    }

    /**
     * Begin a ripple from the specified x and y coordinates.
     * @param rippleStartX X position of ripple start.
     * @param rippleStartY Y position of ripple start.
     * @param listener Optional listener to handle start/end events of ripple.
     */
    public void startRipple(final int rippleStartX, final int rippleStartY, final RippleView.RippleListener listener) {
        // The listener is set before starting so it receives the start event of this ripple.
        mRippleView.setRippleViewListener(listener);
        mRippleView.setRippleStartX(rippleStartX);
        mRippleView.setRippleStartY(rippleStartY);
        mRippleView.startRipple();
    }

    /**
     * Specify the position of ripple's center based on the provided view.  Takes rippleOffset into
     * account if bound activity does not account for system insets.
     * @param view View from which position the ripple's center will mimick.
     */
    public void setRippleCenter(final View view) {
        final int[] viewCoords = new int[2];
        view.getLocationOnScreen(viewCoords);
        final int startX = viewCoords[0] + view.getWidth() / 2;
        final int startY = viewCoords[1] + view.getHeight() / 2 + mRippleOffsetY;

        mRippleView.setRippleStartX(startX);
        mRippleView.setRippleStartY(startY);
    }
}
