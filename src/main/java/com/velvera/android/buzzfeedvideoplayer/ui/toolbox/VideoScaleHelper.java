package com.velvera.android.buzzfeedvideoplayer.ui.toolbox;

import android.graphics.Matrix;

/**
 * Computes the transform that places a video in a view by a {@link VideoScaleType}. A TextureView
 * stretches its content over the whole view, so the matrix scales that view-sized content to the
 * video's rectangle and moves it into place.
 */
public final class VideoScaleHelper {

    private final Size mViewSize;
    private final Size mVideoSize;

    public VideoScaleHelper(final Size viewSize, final Size videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    /**
     * @return the matrix, or null for {@link VideoScaleType#NONE} or when a size is empty.
     */
    public Matrix getScaleMatrix(final VideoScaleType scaleType) {
        final float viewWidth = mViewSize.width;
        final float viewHeight = mViewSize.height;
        final float videoWidth = mVideoSize.width;
        final float videoHeight = mVideoSize.height;
        if (scaleType == VideoScaleType.NONE || viewWidth <= 0 || viewHeight <= 0
                || videoWidth <= 0 || videoHeight <= 0) {
            return null;
        }

        final float fit = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
        float scale = 1;
        // Where the leftover space goes: 0 all after the video, 0.5 even, 1 all before it.
        float gravity = 0.5f;
        switch (scaleType) {
            case FIT_XY:
                return new Matrix();
            case FIT_START:
                scale = fit;
                gravity = 0;
                break;
            case FIT_END:
                scale = fit;
                gravity = 1;
                break;
            case FIT_CENTER:
                scale = fit;
                break;
            case CENTER_CROP:
                scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
                break;
            case CENTER_INSIDE:
                scale = Math.min(1, fit);
                break;
            default:
                // CENTER: the video's own size.
                break;
        }

        final float width = videoWidth * scale;
        final float height = videoHeight * scale;
        final Matrix matrix = new Matrix();
        matrix.setScale(width / viewWidth, height / viewHeight);
        matrix.postTranslate((viewWidth - width) * gravity, (viewHeight - height) * gravity);
        return matrix;
    }
}
