/*
 * A frame that stacks a TextureView for video under a curtain image, a progress overlay and a
 * debug text view, and switches these overlays as playback changes. Owners set the video with
 * setVideoSource, then forward ExoPlayer states to onPlayerStateChanged and size changes to
 * updateVideoSizeInfo. Start, resume and stop calls toggle the overlays and notify an optional
 * StateListener. Sizing either sets the content frame's aspect ratio or applies a transform matrix
 * to the texture view, depending on the scale type from XML or setScaleType. Being hidden raises
 * the curtain and clears the overlays, and detaching clears the texture transform.
 */
package com.velvera.android.buzzfeedvideoplayer.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvera.android.buzzfeedvideoplayer.R;
import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideo;
import com.velvera.android.buzzfeedvideoplayer.ui.toolbox.Size;
import com.velvera.android.buzzfeedvideoplayer.ui.toolbox.VideoScaleHelper;
import com.velvera.android.buzzfeedvideoplayer.ui.toolbox.VideoScaleType;
import com.velvera.android.buzzfeedvideoplayer.util.LogUtils;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;

/**
 * A view that presents the video being played by the player.
 */
public class VideoSurfaceContainer extends ForceAspectRatioFrameLayout {

    private static final String TAG = LogUtils.makeLogTag(VideoSurfaceContainer.class);

    private AspectRatioFrameLayout mContentFrame;

    private ImageView mCurtainView;

    private TextureView mTextureView;

    private SingleProgressLayout mProgressLayout;

    private TextView mDebugTextView;

    private VideoScaleType mScaleType;

    private BuzzFeedVideo mVideo;

    /**
     * Optional; each call site checks it for null before notifying.
     */
    private StateListener mStateListener;

    public VideoSurfaceContainer(final Context context) {
        this(context, null);
    }

    public VideoSurfaceContainer(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSurfaceContainer(final Context context, final AttributeSet attrs,
            final int defaultStyleId) {
        super(context, attrs, defaultStyleId);
        initializeViews(context);

        final TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.VideoSurfaceContainer,
                        defaultStyleId, 0);
        // The XML attribute holds a VideoScaleType ordinal and defaults to NONE, so attribute
        // values must follow the enum's declaration order.
        int index = typedArray.getInt(R.styleable.VideoSurfaceContainer_videoScaleType,
                VideoScaleType.NONE.ordinal());
        mScaleType = VideoScaleType.values()[index];
        // The TypedArray goes back to the pool here and must not be read afterwards.
        typedArray.recycle();
    }

    private void initializeViews(final Context context) {
        final View rootView = inflate(context, R.layout.view_video_container_layout, this);
        mContentFrame =
                (AspectRatioFrameLayout) rootView.findViewById(R.id.video_content_frame);
        mCurtainView = (ImageView) rootView.findViewById(R.id.video_surface_curtain);
        mTextureView = (TextureView) rootView.findViewById(R.id.video_surface_texture);
        mProgressLayout =
                (SingleProgressLayout) rootView.findViewById(R.id.video_surface_progress);
        mDebugTextView = (TextView) rootView.findViewById(R.id.video_surface_debug_view);
    }

    @Override
    protected void onVisibilityChanged(@NonNull final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reacts only to hiding. Becoming visible again leaves the curtain up until READY or new
        // size info lowers it.
        if (visibility != View.VISIBLE) {
            // When View is not visible remove all possible UI displayed above the video surface.
            setCurtainViewVisible(true);
            setDebugViewVisible(false);
            // Dismisses without animation, since a fade on an unseen view is pointless; dismiss
            // also drops any pending delayed show.
            mProgressLayout.dismiss(false);
        }
    }

    /**
     * Adjust the views based on the current play back state.
     *
     * @param playbackState Playback status code.
     */
    public void onPlayerStateChanged(final int playbackState) {
        switch (playbackState) {
            // Idle means no frames: the curtain covers the surface and the progress overlay fades
            // out.
            case ExoPlayer.STATE_IDLE:
                setCurtainViewVisible(true);
                mProgressLayout.dismiss();
                break;
            case ExoPlayer.STATE_PREPARING:
            case ExoPlayer.STATE_BUFFERING:
                if (mVideo != null && mVideo.isLooping()) {
                    // For video looping, only show progress indicator if the playback is
                    // slow to be loaded (based on the re-notify threshold).
                    mProgressLayout.showDelayed();
                } else {
                    // Animated show, which does nothing while the overlay is already marked
                    // visible.
                    mProgressLayout.show();
                }
                break;
            case ExoPlayer.STATE_READY:
                // Playback is ready, hide the curtain and the progress indicator.
                setCurtainViewVisible(false);
                mProgressLayout.dismiss();
                break;
            case ExoPlayer.STATE_ENDED:
                // This state leaves the progress overlay as it is.
                if (mVideo != null) {
                    // Reset the start position; keep the curtain hidden when looping.
                    mVideo.resetStartPosition();
                    setCurtainViewVisible(!mVideo.isLoopPlaybackEnabled());
                } else {
                    setCurtainViewVisible(true);
                }
                break;
            default:
                // Other values are only logged, and the views are left unchanged.
                LogUtils.LOGD(TAG, "Unknown playback state: " + playbackState);
                break;
        }
    }

    public void updateVideoSizeInfo(final int width, final int height,
            final float pixelWidthHeightRatio) {
        // NONE leaves sizing to the content frame's aspect ratio, the display width over height
        // (1.0 for a zero height). Every other scale type transforms the TextureView with a matrix.
        if (mScaleType == VideoScaleType.NONE) {
            // Worked example: 720 x 480 with a pixel ratio of 1.185 gives 853.2 / 480, about 1.78.
            setContentFrameAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        } else {
            scaleVideoSurfaceSize(width, height);
        }
        // The curtain drops on both paths once a size is known.
        setCurtainViewVisible(false);
    }

    private void scaleVideoSurfaceSize(final int videoWidth, final int videoHeight) {
        // A zero dimension returns early and keeps whatever transform was set before.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        // Uses this container's current laid-out size, which is 0 x 0 before the first layout.
        final Size currentSurfaceSize = new Size(getWidth(), getHeight());
        final Size newVideoSize = new Size(videoWidth, videoHeight);
        final VideoScaleHelper scaleHelper = new VideoScaleHelper(currentSurfaceSize,
                newVideoSize);
        final Matrix scaleMatrix = scaleHelper.getScaleMatrix(mScaleType);

        // A null matrix from the helper leaves the texture view's transform unchanged.
        if (scaleMatrix != null && mTextureView != null) {
            mTextureView.setTransform(scaleMatrix);
            mTextureView.requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mTextureView != null) {
            // A null transform restores identity, so a re-attached view does not keep the old
            // scaling.
            mTextureView.setTransform(null);
        }
        super.onDetachedFromWindow();
    }

    public void setVideoSource(@NonNull final BuzzFeedVideo video) {
        // Read during BUFFERING, PREPARING and ENDED handling for the looping decisions, and
        // returned by getVideoSource.
        mVideo = video;
    }

    /**
     * Handles resets.
     */
    public void onStopPlayback() {
        // Animated fade-out. The curtain is raised and the debug text is cleared before listeners
        // hear about the stop.
        mProgressLayout.dismiss();
        setDebugViewVisible(false);
        setCurtainViewVisible(true);

        if (mStateListener != null) {
            mStateListener.onVideoStopped();
        }
    }

    /**
     * Handles video started playing for the first time.
     */
    public void onStartPlayback() {
        // Shows only the progress overlay; the curtain stays up until READY or size info lowers
        // it.
        mProgressLayout.show();

        if (mStateListener != null) {
            mStateListener.onVideoStarted();
        }
    }

    /**
     * Handles video restarts after pauses.
     */
    public void onResumePlayBack() {
        // Video playing again, hide progress and curtain.
        mProgressLayout.dismiss();
        setCurtainViewVisible(false);

        if (mStateListener != null) {
            // Resuming is reported as a start as well.
            mStateListener.onVideoStarted();
        }
    }

    public BuzzFeedVideo getVideoSource() {
        return mVideo;
    }

    public ImageView getCurtainView() {
        return mCurtainView;
    }

    public TextureView getTextureView() {
        return mTextureView;
    }

    public TextView getDebugTextView() {
        return mDebugTextView;
    }

    public void setCurtainViewVisible(final boolean becomeVisible) {
        mCurtainView.setVisibility(becomeVisible ? VISIBLE : INVISIBLE);
    }

    public void setDebugViewVisible(final boolean becomeVisible) {
        mDebugTextView.setVisibility(becomeVisible ? VISIBLE : INVISIBLE);
        if (!becomeVisible) {
            // Clear any text when you are going away.
            mDebugTextView.setText("");
        }
    }

    public void setContentFrameAspectRatio(final float aspectRatio) {
        // The content frame comes from the inflated layout, so it may be null if that layout lacks
        // the id.
        if (mContentFrame != null) {
            mContentFrame.setAspectRatio(aspectRatio);
        }
    }

    public void setScaleType(final VideoScaleType scaleType) {
        // Takes effect at the next updateVideoSizeInfo call; any current transform or aspect ratio
        // stays until then.
        mScaleType = scaleType;
    }

    public void setStateListener(final StateListener listener) {
        mStateListener = listener;
    }

    /**
     * onVideoStarted fires from both onStartPlayback and onResumePlayBack; onVideoStopped fires
     * from onStopPlayback.
     */
    public interface StateListener {

        void onVideoStarted();

        void onVideoStopped();
    }
}
