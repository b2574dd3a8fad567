package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvera.android.buzzfeedvideoplayer.ui.view.ForceAspectRatioFrameLayout;
import com.velvera.android.buzzfeedvideoplayer.ui.view.SingleProgressLayout;
import com.velvera.videoapp.R;
import com.velvera.videoapp.framework.player.FeedVideoTarget;
import com.velvera.videoapp.framework.player.VideoTarget;
import com.google.android.exoplayer.AspectRatioFrameLayout;

/**
* Container for the video content, including a TextureView for video rendering and a progress spinner.
*/
public class VideoSurfaceContainer extends ForceAspectRatioFrameLayout implements FeedVideoTarget {

    /**
     * All five fields are set by ButterKnife.bind in the constructor and set back to null by
     * unbind.
     */
    @Bind(R.id.video_content_frame) AspectRatioFrameLayout mContentFrame;
    @Bind(R.id.video_surface_curtain) ImageView mCurtainView;
    @Bind(R.id.video_surface_texture) TextureView mTextureView;
    @Bind(R.id.video_surface_progress) SingleProgressLayout mProgressLayout;
    @Bind(R.id.video_surface_debug_view) TextView mDebugTextView;


    // Lifecycle
    // ----------------------------------------------------------------------

    public VideoSurfaceContainer(final Context context) {
        this(context, null);
    }

    public VideoSurfaceContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSurfaceContainer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs from every constructor, since the other two chain here, so the bound fields exist
        // before any callback below.
        initializeViews(context);
    }

    private void initializeViews(final Context context) {
        // Passing this as root attaches the layout's children directly to this container. Binding
        // must come after, or the ids would not be found.
        inflate(context, R.layout.view_video_container_layout, this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onVisibilityChanged(@NonNull final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Also called when an ancestor's visibility changes. GONE and INVISIBLE both reset the
        // overlays.
        if (visibility != View.VISIBLE) {
            // The surface is going away, so cover it and reset the overlays.
            setCurtainVisibility(true);
            setDebugViewVisible(false);
            mProgressLayout.dismiss(false);
        }
    }

    @Override
    public void onVideoSizeChanged(final float pixelWidthHeightRatio) {
        // The ratio is passed to the content frame as is, and the frame is resized before the
        // curtain is lifted.
        setContentFrameAspectRatio(pixelWidthHeightRatio);

        // Video source should be available now, so make the curtain go away.
        setCurtainVisibility(false);
    }

    /**
     * Show or hide the curtain view over the video surface.
     *
     * @param visible True if the curtain should be visible, false to make it invisible.
     */
    private void setCurtainVisibility(final boolean visible) {
        // INVISIBLE keeps the curtain's place in layout, so toggling it does not change
        // measurement.
        mCurtainView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Show or hide the loading progress indicator of the video surface.
     *
     * @param visible True if the indicator should appear, false otherwise.
     */
    private void setProgressVisibility(final boolean visible) {
        if (visible) {
            mProgressLayout.show();
        } else {
            mProgressLayout.dismiss();
        }
    }

    @Override
    public ImageView getCurtainView() {
        return mCurtainView;
    }

    @Override
    public TextureView getTextureView() {
        return mTextureView;
    }

    @Override
    public TextView getDebugTextView() {
        return mDebugTextView;
    }

    @Override
    public void setDebugViewVisible(final boolean debugViewVisible) {
        mDebugTextView.setVisibility(debugViewVisible ? VISIBLE : INVISIBLE);
        // Clearing the text on hide means a later show starts empty rather than with stale debug
        // output.
        if (!debugViewVisible) {
            mDebugTextView.setText("");
        }
    }

    /**
     * Sets the aspect ratio of the video content frame, if it is bound.
     *
     * @param aspectRatio The new aspect ratio.
     */
    public void setContentFrameAspectRatio(final float aspectRatio) {
        // The field is null after unbind, so this does nothing once the views are released.
        if (mContentFrame != null) {
            mContentFrame.setAspectRatio(aspectRatio);
        }
    }

    /**
     * Updates the progress, curtain and debug views for the given playback state.
     *
     * @param state The new state.
     */
    @Override
    public void setState(final VideoTarget.State state) {
        // States not listed leave every view as it is. A null state throws NullPointerException,
        // as switching on a null enum does.
        switch (state) {
            case PREPARING:
                // Only the spinner changes here. The curtain keeps whatever state it had.
                setProgressVisibility(true);
                break;
            case PLAYING:
                setProgressVisibility(false);
                setCurtainVisibility(false);
                break;
            case STOPPED:
                setProgressVisibility(false);
                setDebugViewVisible(false);
                setCurtainVisibility(true);
                break;
        }
    }
}
