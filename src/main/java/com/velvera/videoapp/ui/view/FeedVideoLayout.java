/*
 * Builds one feed card as a vertical stack: a video surface, a header with avatar and title, a
 * sponsor row, a windowed label and a row of share controls. Setters show or hide each piece, and
 * getters hand out the views that callers fill in. Clicks on the share controls are mapped to a
 * ShareAction and passed to an optional listener. The nested AlphaAnimator keeps the header and
 * share row at one shared alpha. Entering dim mode fades them down after a short delay, leaving it
 * restores full alpha, and a touch while dimmed brightens them and schedules another fade-out.
 */
package com.velvera.videoapp.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvera.videoapp.R;
import com.velvera.videoapp.framework.player.VideoTarget;
import com.velvera.videoapp.util.ShareUtil.ShareAction;

public class FeedVideoLayout extends LinearLayout
        implements ImmersiveModeController.ImmersiveModeListener, VideoTarget.Parent {

    /**
     * Receives both the clicked view and the ShareAction resolved from its id, so a receiver does
     * not need the layout's resource ids.
     */
    public interface OnShareActionItemClickListener {
        void onShareActionItemClicked(View targetView, ShareAction shareAction);
    }

    /**
     * These fields are filled by the generated binder during initialize and are null again after
     * an unbind.
     */
    @Bind(R.id.videoSurfaceContainer) VideoSurfaceContainer mVideoSurfaceContainer;
    @Bind(R.id.videoHeaderContainer) ViewGroup mHeaderContainer;
    @Bind(R.id.showAvatarContainer) ViewGroup mAvatarIconContainer;
    @Bind(R.id.showAvatarContainerTopSpace) Space mAvatarIconContainerTopSpace;
    @Bind(R.id.showAvatarImageView) ImageView mAvatarIconImageView;
    @Bind(R.id.videoTitleTextView) TextView mVideoHeaderTextView;

    @Bind(R.id.showPromotedByContainer) ViewGroup mPromotedByContainer;
    @Bind(R.id.showPromotedByIcon) ImageView mPromotedByIconImageView;
    @Bind(R.id.showPromotedByTitle) TextView mPromotedByTextView;
    @Bind(R.id.windowedLabel) TextView mWindowedLabel;

    @Bind(R.id.shareActionsContainer) ViewGroup mShareActionContainer;
    @Bind(R.id.shareDefaultContainer) ViewGroup mShareDefaultContainer;
    @Bind(R.id.shareDefaultTitleHint) TextView mShareDefaultTitleHintTextView;
    @Bind(R.id.shareSmsIcon) ImageView mShareSMSButton;
    @Bind(R.id.shareFacebookIcon) ImageView mShareFacebookButton;

    /**
     * When this is null, share clicks are dropped silently.
     */
    @Nullable private OnShareActionItemClickListener mShareActionItemClickListener;
    private AlphaAnimator mAlphaAnimator;

    public FeedVideoLayout(Context context) {
        this(context, null);
    }

    public FeedVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FeedVideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * The inflation has to come before ButterKnife.bind, because the binder throws if any bound id
     * is not yet a child of this layout.
     */
    private void initialize() {
        inflate(getContext(), R.layout.view_feed_video_layout, this);
        ButterKnife.bind(this);
        setOrientation(LinearLayout.VERTICAL);
        // This comes after setOrientation on purpose. LinearLayout's default params are
        // match-parent width and wrap-content height only when the orientation is vertical.
        setLayoutParams(generateDefaultLayoutParams());
        // Created last because its constructor already writes alpha into the header and share
        // containers, which have to be bound by then.
        mAlphaAnimator = new AlphaAnimator();
    }

    /**
     * The touch is only observed here. The super result is returned unchanged, so children still
     * receive and handle every touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        handleEvent(event);
        return super.onInterceptTouchEvent(event);
    }

    private void handleEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only a finger-down while dimmed has an effect. It brings the decorations back
                // and schedules the next fade-out.
                if (mAlphaAnimator.mDimMode) {
                    mAlphaAnimator.animateFadeInAndOut();
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * The top space under the avatar is shown and hidden together with the label, so both take up
     * room or both collapse.
     */
    public void setWindowedLabelVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        mWindowedLabel.setVisibility(visibility);
        mAvatarIconContainerTopSpace.setVisibility(visibility);
    }

    public void setPromotedContentVisibility(boolean visible) {
        mPromotedByContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeaderVisibility(boolean visible) {
        mHeaderContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAvatarIconVisibility(boolean visible) {
        mAvatarIconContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPromotedSponsorDisplayText(@NonNull String displayText) {
        setPromotedSponsorDisplayText(displayText, false);
    }

    /**
     * The line count of the text is only known after layout. A one-shot global-layout listener
     * therefore applies the margin once the new text has been measured. Each call adds its own
     * listener.
     */
    public void setPromotedSponsorDisplayText(@NonNull String displayText, final boolean shouldPadRightNeededForAvatar) {
        mPromotedByTextView.setText(displayText);
        mPromotedByTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Guards against a callback that arrives after the fields were unbound or the view
                // was detached.
                if (getContext() != null && mPromotedByTextView != null) {
                    maybeAdjustMarginsForSponsorNames(mPromotedByTextView.getLineCount());
                    // Removing a listener from an observer that is no longer alive throws, so
                    // removal happens only while it is alive.
                    if (mPromotedByTextView.getViewTreeObserver().isAlive()) {
                        mPromotedByTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        // The padding is the extra width when room must be left for the avatar, and the default
        // width otherwise.
        int rightPaddingPixel = shouldPadRightNeededForAvatar
                ? getContext().getResources().getDimensionPixelSize(R.dimen.feed_card_sponsor_right_padding_extra)
                : getContext().getResources().getDimensionPixelSize(R.dimen.feed_card_sponsor_right_padding_default);

        // Left, top and bottom padding are reset to 0, not preserved.
        mPromotedByTextView.setPadding(0, 0, rightPaddingPixel, 0);
    }

    /**
     * The layout-params cast assumes the sponsor text's parent is a LinearLayout. Text that wraps
     * to two or more lines gets the dimension as its top margin, and a single line gets 0, so
     * shrinking back to one line undoes the shift.
     */
    private void maybeAdjustMarginsForSponsorNames(int numberOfLines) {
        // if the number of lines is > 1, add a top margin height to shift the view up.
        int topMarginHeight = getContext().getResources().getDimensionPixelSize(R.dimen.feed_card_sponsor_top_margin_inverted);
        LayoutParams lp = (LayoutParams) mPromotedByTextView.getLayoutParams();
        lp.topMargin = numberOfLines > 1 ? topMarginHeight : 0;
        mPromotedByTextView.setLayoutParams(lp);
    }

    public ViewGroup getAvatarIconContainer() {
        return mAvatarIconContainer;
    }

    public ImageView getAvatarIconImageView() {
        return mAvatarIconImageView;
    }

    public TextView getVideoHeaderTextView() {
        return mVideoHeaderTextView;
    }

    public ViewGroup getHeaderContainer() {
        return mHeaderContainer;
    }

    public ImageView getPromotedSponsorIconImageView() {
        return mPromotedByIconImageView;
    }

    public VideoSurfaceContainer getVideoSurfaceContainer() {
        return mVideoSurfaceContainer;
    }

    public void setShareActionContainerVisibility(boolean visible) {
        mShareActionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setShareDefaultTitleHintVisibility(boolean visible) {
        mShareDefaultTitleHintTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the same visibility to each action given. With no actions the call does nothing.
     */
    public void setShareActionVisibility(boolean visible, ShareAction... shareActions) {
        for (ShareAction shareAction : shareActions) {
            setShareActionVisibility(visible, shareAction);
        }
    }

    /**
     * The default action hides or shows its whole container, hint included. SMS and Facebook
     * toggle only their icons. Any other ShareAction value leaves the views unchanged.
     */
    public void setShareActionVisibility(boolean visible, ShareAction shareAction) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        switch (shareAction) {
            case SYSTEM_DEFAULT:
                mShareDefaultContainer.setVisibility(visibility);
                break;
            case FACEBOOK:
                mShareFacebookButton.setVisibility(visibility);
                break;
            case SMS:
                mShareSMSButton.setVisibility(visibility);
                break;
        }
    }

    @OnClick({R.id.shareDefaultContainer, R.id.shareSmsIcon, R.id.shareFacebookIcon})
    void onShareActionItemClicked(View targetView) {
        // A click on a view whose id is not one of the three share ids is ignored, even when a
        // listener is set.
        if (mShareActionItemClickListener != null) {
            switch (targetView.getId()) {
                case R.id.shareDefaultContainer:
                    mShareActionItemClickListener.onShareActionItemClicked(targetView, ShareAction.SYSTEM_DEFAULT);
                    break;
                case R.id.shareSmsIcon:
                    mShareActionItemClickListener.onShareActionItemClicked(targetView, ShareAction.SMS);
                    break;
                case R.id.shareFacebookIcon:
                    mShareActionItemClickListener.onShareActionItemClicked(targetView, ShareAction.FACEBOOK);
                    break;
            }
        }
    }

    /**
     * Immersive-mode changes are handed straight to the alpha helper, which owns all dim state.
     */
    @Override
    public void onImmersiveModeChange(boolean dimMode) {
        mAlphaAnimator.onImmersiveModeChange(dimMode);
    }

    public void setShareActionItemClickListener(@Nullable OnShareActionItemClickListener shareActionItemClickListener) {
        mShareActionItemClickListener = shareActionItemClickListener;
    }

    /**
     * The video surface container serves as the VideoTarget for this parent.
     */
    @Override
    public VideoTarget getVideoTarget() {
        return mVideoSurfaceContainer;
    }

    // helper that is only being utilized to animate the alpha values of the share container and header container
    private class AlphaAnimator implements ImmersiveModeController.ImmersiveModeListener {
        /**
         * These alphas bound every animation. A fade always runs from the current alpha toward one
         * of these two values.
         */
        private static final float BRIGHT_ALPHA = 1.0f;
        private static final float DIM_ALPHA = 0.2f;
        private static final long DEFAULT_ALPHA_ANIMATION_DURATION = 1000L;
        /**
         * This is how long the decorations stay at full alpha after a touch before the delayed
         * fade-out starts, not counting the catch-up time added in animateFadeInAndOut.
         */
        private static final long FADE_OUT_ALPHA_ANIMATION_DELAY = 1800L;

        /**
         * A single animator is reused for every fade. Its float values and start delay are reset
         * before each start.
         */
        private ValueAnimator mAlphaValueAnimator;
        /**
         * Posted on the outer view so removeCallbacks on that view can cancel it. It dims with no
         * further delay.
         */
        private Runnable mFadeOutRunnable = new Runnable() {
            @Override
            public void run() {
                animateFadeOut(0L);
            }
        };

        /**
         * mCurrentAlpha follows the last value written to the containers. mTargetAlpha is the
         * value the current or last fade aimed for, and it starts at 0, which matches neither
         * constant, so the first fade always proceeds.
         */
        private float mCurrentAlpha;
        private boolean mDimMode;
        private float mTargetAlpha;

        public AlphaAnimator() {
            mAlphaValueAnimator = new ValueAnimator();
            mAlphaValueAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Every animation frame records the value so that a later fade can
                            // start from wherever this one stopped.
                            mCurrentAlpha = (float) animation.getAnimatedValue();
                            updateDecorationContainerAlpha(mCurrentAlpha);
                        }
                    });

            mAlphaValueAnimator
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancel snaps both containers to whatever mTargetAlpha holds at
                            // that moment and drops any scheduled fade-out.
                            mCurrentAlpha = mTargetAlpha;
                            updateDecorationContainerAlpha(mTargetAlpha);
                            FeedVideoLayout.this.removeCallbacks(mFadeOutRunnable);
                        }
                    });

            mAlphaValueAnimator.setDuration(DEFAULT_ALPHA_ANIMATION_DURATION);

            // mDimMode is still false during construction, so the containers start fully bright.
            if (mDimMode) {
                mAlphaValueAnimator.setFloatValues(DIM_ALPHA, BRIGHT_ALPHA);
                mCurrentAlpha = DIM_ALPHA;
            } else {
                mAlphaValueAnimator.setFloatValues(BRIGHT_ALPHA, DIM_ALPHA);
                mCurrentAlpha = BRIGHT_ALPHA;
            }

            updateDecorationContainerAlpha(mCurrentAlpha);

            mAlphaValueAnimator.setStartDelay(0L);
        }

        /**
         * Any pending delayed fade-out is dropped first, so a mode change is never followed by an
         * old touch-triggered dim.
         */
        @Override
        public void onImmersiveModeChange(boolean dimMode) {
            // cancel any pending fade out
            FeedVideoLayout.this.removeCallbacks(mFadeOutRunnable);

            // Repeated reports of the same mode are ignored. Dimming waits 500 ms, while
            // brightening starts at once.
            if (mDimMode != dimMode) {
                mDimMode = dimMode;

                if (mDimMode) {
                    animateFadeOut(500L);
                } else {
                    animateFadeIn(0L);
                }
            }
        }

        public void animateFadeOut(long delay) {
            animateFade(delay, DIM_ALPHA);
        }

        public void animateFadeIn(long delay) {
            animateFade(delay, BRIGHT_ALPHA);
        }

        /**
         * A touch brightens immediately and then reschedules the dim. The removeCallbacks is
         * needed even when the fade-in was skipped because the target was already bright, so that
         * each new touch pushes the fade-out later.
         */
        public void animateFadeInAndOut() {
            animateFadeIn(0L);

            FeedVideoLayout.this.removeCallbacks(mFadeOutRunnable);

            // This adds the time a full fade-in would need from the current alpha. For example,
            // from alpha 0.2 it is (1.0-0.2)/(1.0-0.2)*1000 = 1000 ms, for a total delay of 2800
            // ms. From alpha 0.6 it is 0.4/0.8*1000 = 500 ms, for a total of 2300 ms.
            long adjust = (long) ((BRIGHT_ALPHA - mCurrentAlpha) / (BRIGHT_ALPHA - DIM_ALPHA) * DEFAULT_ALPHA_ANIMATION_DURATION);

            FeedVideoLayout.this.postDelayed(mFadeOutRunnable, FADE_OUT_ALPHA_ANIMATION_DELAY + adjust);
        }

        /**
         * Nothing happens when the requested target equals the current target, so an animation
         * already heading there is not restarted.
         */
        private void animateFade(long delay, float targetAlpha) {
            if (mTargetAlpha != targetAlpha) {
                mTargetAlpha = targetAlpha;

                FeedVideoLayout.this.removeCallbacks(mFadeOutRunnable);
                // isStarted also covers the start-delay phase, so a fade-out still waiting its 500
                // ms is cancelled as well.
                if (mAlphaValueAnimator.isStarted() || mAlphaValueAnimator.isRunning()) {
                    mAlphaValueAnimator.cancel();
                }

                // No animation is started when the alpha already equals the new target.
                if (mCurrentAlpha != mTargetAlpha) {
                    mAlphaValueAnimator.setStartDelay(delay);
                    mAlphaValueAnimator.setFloatValues(mCurrentAlpha, mTargetAlpha);
                    mAlphaValueAnimator.start();
                }
            }
        }

        /**
         * Only the header and the share row take this alpha. The video surface and the sponsor row
         * keep their own alpha.
         */
        private void updateDecorationContainerAlpha(float alpha) {
            mHeaderContainer.setAlpha(alpha);
            mShareActionContainer.setAlpha(alpha);
        }
    }
}
