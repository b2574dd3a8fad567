package com.velvera.videoapp.framework;

import android.app.Activity;
import android.app.Fragment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.data.model.VideoHelper;
import com.velvera.videoapp.framework.player.FeedVideoPlayerPresenter;
import com.velvera.videoapp.framework.player.FeedVideoTarget;
import com.velvera.videoapp.framework.player.VideoTarget;
import com.velvera.videoapp.ui.view.AutoFocusController;
import com.velvera.videoapp.ui.view.BaseViewHolder;
import com.velvera.videoapp.util.Preconditions;

/**
 * FeedVideoTargetCoordinator co-ordinates player presenter, listening for view focus changes so
 * it can choose an appropriate video target for playback.
 */
public class FeedVideoTargetCoordinator implements AutoFocusController.OnFocusChangeListener,
        FragmentLifecycleListener {
    private final FeedVideoPlayerPresenter mPresenter;
    /**
     * Set only when the fragment pauses for a configuration change while visible. The next focus
     * gain for the same prepared video then rebinds the existing surface instead of restarting
     * playback.
     */
    private boolean mPendingSurfaceAttach = false;

    public FeedVideoTargetCoordinator(FeedVideoPlayerPresenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter, "Presenter required by coordinator.");
    }

    @Override
    public void onFocusChange(RecyclerView.ViewHolder viewHolder, boolean hasFocus) {
        // It is possible that it is not a feed video target (such as advertisement)
        View view = viewHolder.itemView;
        if (view instanceof VideoTarget.Parent) {
            VideoTarget.Parent videoTargetParent = (VideoTarget.Parent) view;
            // Any VideoTarget.Parent item must return a FeedVideoTarget, and its holder must be a
            // BaseViewHolder whose model is a Video. Otherwise these casts throw
            // ClassCastException.
            FeedVideoTarget videoTarget = (FeedVideoTarget) videoTargetParent.getVideoTarget();
            BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
            Video video = (Video) baseViewHolder.getModel();
            if (hasFocus) {
                // If the flag is set but the video differs or the player is not prepared, playback
                // starts fresh and the flag stays set.
                if (mPendingSurfaceAttach && isCandidateForSurfaceReAttach(video)) {
                    // In the case of attaching after a re-attach, we know that we can update the video target
                    // WITHOUT needing to stop the player and reset the state.
                    mPresenter.bindExistingSurfaceToVideoTarget(videoTarget);
                    mPendingSurfaceAttach = false;
                } else {
                    // Change the player's content and player target for a new video.
                    mPresenter.setContent(video);
                    mPresenter.setVideoTarget(videoTarget);

                    // Allow the player to start playing once the video target is ready.
                    mPresenter.playWhenVideoTargetReady();
                }
            } else {
                // Only the item holding the presenter's current video is stopped. Losing focus on
                // any other item leaves playback running.
                if (VideoHelper.hasMatchingVideoId(video, mPresenter.getVideo())) {
                    // Stop the player from playing the video.
                    mPresenter.stop();

                    // Reset the video target, so that it can play
                    // if it comes back into view focus again.
                    mPresenter.ensureCurrentVideoTargetCleared();
                }
            }
        }
    }

    /**
     * Both a prepared player and a matching video id are required before the surface can be
     * reused.
     */
    private boolean isCandidateForSurfaceReAttach(Video video) {
        return mPresenter.isPlayerPrepared() && VideoHelper.hasMatchingVideoId(video, mPresenter.getVideo());
    }

    @Override
    public void onSnapAction(AutoFocusController.Action action) {
        // nothing to do here.
    }

    @Override
    public void onFragmentPause(@NonNull Fragment fragment) {
        // Check if fragment is paused for a configuration change while visible.
        final Activity activity = fragment.getActivity();
        // getActivity returns null once the fragment is detached; that case counts as not
        // rotating.
        final boolean isRotating = activity != null && activity.isChangingConfigurations();
        final boolean isVisible = fragment.getUserVisibleHint();

        if (isVisible && isRotating) {
            // Detach the current video target; the surface is re-attached
            // to the new video target once it gains focus.
            mPresenter.setVideoTarget(null);

            // Flag that a new video target requires a SurfaceTexture to be attached to it.
            mPendingSurfaceAttach = true;
        } else {
            // Every other pause (not visible, or not a configuration change) releases the player
            // and drops any pending re-attach.
            mPresenter.releasePlayer();
            mPendingSurfaceAttach = false;
        }
    }

    @Override
    public void onFragmentResume(@NonNull Fragment fragment) {
        // Skipped while a re-attach is pending, because the next focus change rebinds the surface.
        // Also skipped when the player is already prepared.
        if (fragment.getUserVisibleHint()
                && !mPresenter.isPlayerPrepared()
                && !mPendingSurfaceAttach) {
            mPresenter.playWhenVideoTargetReady();
        }
    }

    @Override
    public void onFragmentDestroyView(@NonNull Fragment fragment) {
        // nothing to do here.
    }

    @Override
    public void onFragmentDestroy(@NonNull Fragment fragment) {
        // nothing to do here.
    }
}
