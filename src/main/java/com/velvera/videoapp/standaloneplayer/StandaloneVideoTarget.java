/*
 * Adds an error prompt with a retry action and the SurfaceView the presenter renders into.
 */
package com.velvera.videoapp.standaloneplayer;

import android.support.annotation.StringRes;
import android.view.SurfaceView;
import android.view.View;

import com.velvera.videoapp.framework.player.VideoTarget;

public interface StandaloneVideoTarget extends VideoTarget {
    @Deprecated
    void showError(@StringRes int messageResId, @StringRes int actionResId,
            View.OnClickListener onClickListener);

    SurfaceView getSurfaceView();
}
