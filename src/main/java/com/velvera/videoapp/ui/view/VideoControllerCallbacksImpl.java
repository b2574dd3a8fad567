package com.velvera.videoapp.ui.view;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Empty implementation of the VideoControllerCallbacks interface so you can Override only the methods that you need.
 *
 */
public class VideoControllerCallbacksImpl implements VideoControllerCallbacks{
    /**
     * Every method is a no-op, so a subclass passed to addCallback receives every event but reacts
     * only to those it overrides.
     */
    @Override
    public void onVideoControllerRewind(long oldPosition, long newPosition) {
        // empty method
    }

    @Override
    public void onVideoControllerPaused(long position) {
        // empty method
    }

    @Override
    public void onVideoControllerResumed(long position) {
        // empty method
    }

    @Override
    public void onVideoControllerScrubStarted(long oldPosition) {
        // empty method
    }

    @Override
    public void onVideoControllerScrubStopped(long newPosition) {
        // empty method

    }

    /**
     * isButtonBeingTouched receives the controller's drag state, which is true only while the seek
     * bar is being scrubbed.
     */
    @Override
    public void onVideoControllerTouched(boolean isButtonBeingTouched, MotionEvent ev) {
        // empty method
    }

    @Override
    public void onVideoControllerKeyEvent(KeyEvent event) {
        // empty method
    }

    @Override
    public void onVideoControllerUserAction(VideoController.UserAction action, int currentPosition) {
        // empty method
    }
}
