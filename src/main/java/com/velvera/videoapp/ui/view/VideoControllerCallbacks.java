/*
 * Events that VideoController reports to each registered listener: pause, resume, scrub start and
 * end positions, touches with the drag state, key events, and UserAction values with the player's
 * position.
 */
package com.velvera.videoapp.ui.view;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface VideoControllerCallbacks {
    void onVideoControllerRewind(long oldPosition, long newPosition);
    void onVideoControllerPaused(long position);
    void onVideoControllerResumed(long position);
    void onVideoControllerScrubStarted(long oldPosition);
    void onVideoControllerScrubStopped(long newPosition);
    void onVideoControllerTouched(boolean isButtonBeingTouched, MotionEvent event);
    void onVideoControllerKeyEvent(KeyEvent event);
    void onVideoControllerUserAction(VideoController.UserAction action, int currentPosition);
}
