/*
 * A FrameLayout that inflates the standalone player layout, binds its child views and acts as the
 * visible side of a StandaloneVideoTarget. Player code gets the SurfaceView to render into and the
 * curtain ImageView from it. That code reports aspect-ratio changes and pushes playback states,
 * which switch the progress spinner, curtain and shutter on or off. Errors appear through one
 * PlayerErrorView anchored to this layout. Every constructor runs initialize, so the bound fields
 * are set before any interface method can use them.
 */
package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvera.toolkit.util.VersionUtil;
import com.velvera.videoapp.R;
import com.velvera.videoapp.framework.player.VideoTarget;
import com.velvera.videoapp.standaloneplayer.StandaloneVideoTarget;
import com.velvera.videoapp.util.UIUtils;
import com.google.android.exoplayer.AspectRatioFrameLayout;

public class StandaloneVideoLayout extends FrameLayout implements StandaloneVideoTarget{

    /**
     * These fields are package-private rather than private so the binder class in this package can
     * assign them.
     */
    @Bind(R.id.standalone_player_progress_view) ProgressBar mProgressBar;
    @Bind(R.id.video_frame) AspectRatioFrameLayout mVideoFrame;
    @Bind(R.id.shutter) View mShutterView;
    @Bind(R.id.surface_view) SurfaceView mSurfaceView;
    @Bind(R.id.standalone_player_curtain_view) ImageView mCurtainImageView;

    /**
     * Created once in initialize and reused by every showError call, rather than built for each
     * error.
     */
    private PlayerErrorView mErrorView;

    /**
     * Delegates through the two-argument constructor to the three-argument one, so initialize runs
     * exactly once whichever constructor is used.
     */
    public StandaloneVideoLayout(final Context context) {
        this(context, null);
    }

    public StandaloneVideoLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandaloneVideoLayout(final Context context, final AttributeSet attrs,
                                 final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // Inflating with this as the root attaches the layout's children directly to this view.
        // This must happen before ButterKnife.bind, because bind looks those children up by id.
        inflate(getContext(), R.layout.view_standalone_video_layout, this);
        ButterKnife.bind(this);
        mErrorView = new PlayerErrorView(getContext());
        mErrorView.setAnchorView(this);
        // The progress bar is tinted by hand only on versions before Lollipop.
        if (!VersionUtil.hasLollipop()) {
            UIUtils.tintProgressBar(getContext(), mProgressBar);
        }
    }

    @Override
    public void showError(@StringRes final int message,
                          @StringRes final int actionTitle,
                          final View.OnClickListener action) {
        // The calls are chained on the single shared error view, so each call replaces the message
        // and action left by the previous one before showing it.
        mErrorView.setErrorMessage(message)
                .setAction(actionTitle, action)
                .show();
    }

    @Override
    public void onVideoSizeChanged(final float aspectRatio) {
        // The frame sizes itself to keep this width-to-height ratio. For example, a 1280x720 video
        // gives 1280/720 ≈ 1.78.
        mVideoFrame.setAspectRatio(aspectRatio);
    }

    /**
     * The curtain image and the shutter are always shown or hidden together.
     */
    private void setCurtainVisibility(final boolean visible) {
        mCurtainImageView.setVisibility(visible ? VISIBLE : GONE);
        mShutterView.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setProgressVisibility(final boolean visible) {
        mProgressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public ImageView getCurtainView() {
        return mCurtainImageView;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public void setState(VideoTarget.State state) {
        // PREPARING only shows the spinner and leaves the curtain as it was. PLAYING hides both
        // the spinner and the curtain. STOPPED hides the spinner and brings the curtain back. Any
        // other state changes nothing.
        switch (state) {
            case PREPARING:
                setProgressVisibility(true);
                break;
            case PLAYING:
                setProgressVisibility(false);
                setCurtainVisibility(false);
                break;
            case STOPPED:
                setProgressVisibility(false);
                setCurtainVisibility(true);
                break;
            default:
                break;
        }
    }
}
