package com.velvera.android.buzzfeedvideoplayer.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvera.android.buzzfeedvideoplayer.R;
import com.google.android.exoplayer.util.PlayerControl;

import java.lang.ref.WeakReference;

/**
 * The {@link MultiProgressLayout} is a view containing two progress visualizations designed
 * for media-based playback.  The first is a primary progress container with a text view
 * hinting to the user that it is a loading indicator.  The second is a linear progress bar
 * showing the playback position and the buffered progress of a {@link PlayerControl}.
 * The visibility of this layout can be controlled with or without animation.
 */
public final class MultiProgressLayout extends FrameLayout {

  //region Static Fields

  private static final int MESSAGE_SHOW_PROGRESS = 500;
  /**
   * Once the spinner has been shown and hidden, a later animated show waits this long before
   * fading the spinner back in.
   */
  private static final int ANIMATE_PROGRESS_VISIBILITY_THRESHOLD = 10000; // ms
  /**
   * The hint text starts fading in this long after the spinner's fade begins. On the delayed path
   * that means about 13 s after show.
   */
  private static final int ANIMATE_PROGRESS_USER_HINT_THRESHOLD = 3000; // ms
  /**
   * Both durations are in milliseconds.
   */
  private static final int DEFAULT_ANIMATION_DURATION = 300;
  private static final int DEFAULT_TEXT_APPEAR_DURATION = 700;

  //endregion Static Fields

  //region Fields

  private ViewGroup mPrimaryProgressContainer;
  private TextView mProgressHintTextView;
  private Runnable mProgressHintRunnable;

  private ProgressBar mLinearProgressBar;
  private int mLinearProgressHeight;

  /**
   * The handler holds the view only weakly, so queued messages do not keep a detached layout
   * alive.
   */
  private Handler mHandler = new ProgressHandler(this);
  private boolean mIsProgressVisible = false;
  private boolean mHasStartedProgressUpdates = false;
  private boolean mHasShownPrimaryProgress = false;
  private PlayerControl mPlayerControl;

  //endregion Fields

  //region Constructors

  public MultiProgressLayout(Context context) {
    this(context, null, 0);
  }

  public MultiProgressLayout(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public MultiProgressLayout(Context context, AttributeSet attributeSet, int defaultStyle) {
    super(context, attributeSet, defaultStyle);
    initializeViews(context);
  }

  //endregion Constructors

  //region Initialization Methods

  private void initializeViews(Context context) {
    View rootView = inflate(context, R.layout.view_multiprogress_layout, this);

    mPrimaryProgressContainer = (ViewGroup) rootView.findViewById(R.id.progress_container);
    mProgressHintTextView = (TextView) rootView.findViewById(R.id.progress_user_hint);

    mLinearProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_linear);
    // A max of 1000 gives progress in tenths of a percent. setLinearProgress and the buffer value
    // are both scaled to this range.
    mLinearProgressBar.setMax(1000);

    // Runs after the visibility delay to fade the spinner and hint back in. It is made here, not
    // in onFinishInflate, so a layout built in code has it too.
    mProgressHintRunnable = new Runnable() {
      @Override
      public void run() {
        handlePrimaryProgressAnimation(true);
      }
    };

    // Starts hidden, using INVISIBLE so both bars keep their layout size. This matches
    // mIsProgressVisible starting as false.
    setProgressViewVisibility(false);
  }

  //endregion Initialization Methods

  //region Base Class Method Overrides

  @Override
  protected void onDetachedFromWindow() {
    // Cancels queued progress messages and animations so a detached view is no longer updated. It
    // also re-arms the first-show path, so the next show fades the spinner in immediately.
    clearProgressAnimationAndReset();
    super.onDetachedFromWindow();
  }

  //endregion Base Class Method Overrides

  //region Private Methods

  /**
   * Clear all animation and reset both linear and primary progress.
   */
  private void clearProgressAnimationAndReset() {
    mLinearProgressBar.clearAnimation();
    mPrimaryProgressContainer.clearAnimation();

    stopLinearProgressUpdates();
    mHasShownPrimaryProgress = false;
  }

  /**
   * Disallows linear progress updates to further update, removes any
   * previous callbacks, and resets both the linear progress bar as well as the secondary progress bar.
   */
  private void stopLinearProgressUpdates() {
    mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
    mHasStartedProgressUpdates = false;

    resetProgress();
  }
  
  /**
   * Resets the linear progress bar and its secondary progress bar.
   */
  private void resetProgress() {
    mLinearProgressBar.setProgress(0);
    mLinearProgressBar.setSecondaryProgress(0);
  }

  /**
   * Allows linear progress bar updates, which are repeated at each full second of playback
   * while the player is playing.
   */
  private void startLinearProgressUpdates() {
    // The first call paints progress right away. Every call sends a message that starts the
    // per-second refresh.
    if (!mHasStartedProgressUpdates) {
      setLinearProgress();
      mHasStartedProgressUpdates = true;
    }

    mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
  }

  /**
   * Set the progress of the linear progress bar based on the player control state.
   * The current position in ms of the {@link PlayerControl} is scaled against its
   * duration to a value between 0 and 1000.
   * Lastly, the secondary progress is set from the buffer percentage.
   * @return Returns the current position in ms of the {@link PlayerControl}.
   */
  private int setLinearProgress() {
    // Without a control the bars are left untouched and 0 is returned.
    if (mPlayerControl == null) return 0;

    int position = mPlayerControl.getCurrentPosition();
    int duration = mPlayerControl.getDuration();
    // A duration of 0 or less leaves primary progress unchanged. For example, 45,000 ms of 180,000
    // ms gives 1000 * 45000 / 180000 = 250. The product 1000 * position would exceed int range
    // past about 35.8 minutes.
    if (duration > 0) {
      // use long to avoid overflow
      long pos = 1000L * position / duration;
      mLinearProgressBar.setProgress((int) pos);
    }
    
    int percent = mPlayerControl.getBufferPercentage();
    // A buffer percentage of 0 to 100 times 10 fits the 0 to 1000 max, so 42% becomes 420.
    mLinearProgressBar.setSecondaryProgress(percent * 10);

    return position;
  }

  /**
   * Sets the current state of the progress view visibility and causes the
   * linear progress view and the primary progress view to be either faded
   * in or out.
   * @param isVisible Whether or not progress should be visible.
   */
  private void animateProgressViewVisibility(boolean isVisible) {
    // A repeated call with the same state is ignored, so show and dismiss can be called on every
    // player event.
    if (mIsProgressVisible == isVisible) return; 
    mIsProgressVisible = isVisible;

    // The first transition after a reset fades the spinner at once and leaves the linear bar
    // alone. The flag is set only once the spinner fades out, so later shows take the delayed
    // path.
    if (!mHasShownPrimaryProgress) {
      mHasShownPrimaryProgress = !mIsProgressVisible;
      handlePrimaryProgressAnimation(mIsProgressVisible);

    } else {
      if (mIsProgressVisible) {
        // The spinner returns only if loading lasts the full delay. An earlier dismiss cancels it.
        postDelayed(mProgressHintRunnable, ANIMATE_PROGRESS_VISIBILITY_THRESHOLD);

      } else {
        removeCallbacks(mProgressHintRunnable);
        // On this path the spinner is hidden at once, without a fade.
        setPrimaryProgressVisibility(mIsProgressVisible);
      }

      handleLinearProgressAnimation(mIsProgressVisible);
    }
  }

  /**
   * Fades the primary progress container in or out, and the progress hint view
   * along with it.
   * @param isVisible Whether or not progress should be visible.
   */
  private void handlePrimaryProgressAnimation(boolean isVisible) {
    if (mPrimaryProgressContainer == null || mProgressHintTextView == null) return;

    // Initially setup the primary container.
    mPrimaryProgressContainer.setAlpha(isVisible ? 0.0f : 1.0f);
    // Forced to VISIBLE because a fade-out ends at alpha 0 and leaves visibility unchanged.
    mPrimaryProgressContainer.setVisibility(VISIBLE);

    mPrimaryProgressContainer.animate()
        .alpha(isVisible ? 1.0f : 0.0f)
        .setDuration(DEFAULT_ANIMATION_DURATION);

    // If we are animating the progress view in, then setup the hint as well.
    if (isVisible) {
      // Initially setup the progress hint for showing.
      mProgressHintTextView.setAlpha(0.0f);
      mProgressHintTextView.setVisibility(VISIBLE);

      // The start delay means the hint appears only on longer loads. A fade-out before it starts
      // replaces this animation.
      mProgressHintTextView.animate()
          .alpha(1.0f)
          .setDuration(DEFAULT_TEXT_APPEAR_DURATION)
          .setStartDelay(ANIMATE_PROGRESS_USER_HINT_THRESHOLD);

    } else {
      // Clear any remaining animation.
      mProgressHintTextView.clearAnimation();

      // Animate the hint view out.
      mProgressHintTextView.animate()
          .alpha(0.0f)
          .setDuration(DEFAULT_ANIMATION_DURATION);
    }
  }
  
  /**
   * Sets the visibility of the primary progress view.
   * Note that this uses {@link View#INVISIBLE} as opposed to {@link View#GONE}.
   * @param isVisible Whether or not progress should be visible.
   */
  private void setPrimaryProgressVisibility(boolean isVisible) {
    mPrimaryProgressContainer.setVisibility(isVisible ? VISIBLE : INVISIBLE);
  }

  /**
   * Handles the animation of the linear progress view by caching the linear progress view height
   * in order to translate it outside of its view area while fading it in or out.
   * @param isVisible Whether or not progress should be visible.
   */
  private void handleLinearProgressAnimation(boolean isVisible) {
    // Cache the height of the linear progress view.
    if (mLinearProgressHeight == 0)
      mLinearProgressHeight = mLinearProgressBar.getHeight();

    // Fading out also slides the bar down by its own height: a 12 px bar ends at translationY 12,
    // and fading in returns it to 0. A height of 0 means no layout has happened yet, and it is
    // read again on the next call.
    mLinearProgressBar.setAlpha(isVisible ? 0.0f : 1.0f);
    mLinearProgressBar.setVisibility(VISIBLE);

    mLinearProgressBar.animate()
        .alpha(isVisible ? 1.0f : 0.0f)
        .translationY(isVisible ? 0 : mLinearProgressHeight)
        .setDuration(DEFAULT_ANIMATION_DURATION);
  }
  
  /**
   * Set the visibility of the linear progress view.
   * Note that this uses {@link View#INVISIBLE} as opposed to {@link View#GONE}.
   * @param isVisible Whether or not progress should be visible.
   */
  private void setLinearProgressVisibility(boolean isVisible) {
    mLinearProgressBar.setVisibility(isVisible ? VISIBLE : INVISIBLE);
  }
  //endregion Private Methods

  //region Public Methods

  /**
   * Sets the player control for binding playback control actions and state to.
   * @param playerControl The playback logic controller for the associated media player.
   */
  public void setPlayerControl(PlayerControl playerControl) {
    mPlayerControl = playerControl;
    // With a null control, updates are still marked as started, but the handler drops the message
    // at its null check. A later non-null control restarts them by sending a new message.
    startLinearProgressUpdates();
    mHasShownPrimaryProgress = false;
  }

  /**
   * Shows the multiprogress layout with linear progress updates coming from a connected player control.
   */
  public void show() {
    show(true);
  }

  /**
   * Shows the multiprogress layout with linear progress updates coming from a connected player control.
   * @param animate Whether or not the visibility of the progress view should be animated.  Defaults to
   *                true if not called with parameters {@link #show()}
   */
  public void show(boolean animate) {
    // A non-animated show only makes the spinner visible and leaves the linear bar's visibility as
    // it is.
    if (animate) animateProgressViewVisibility(true);
    else setPrimaryProgressVisibility(true);

    startLinearProgressUpdates();
  }

  /**
   * Dismisses the multiprogress layout.
   */
  public void dismiss() {
    dismiss(true);
  }

  /**
   * Dismisses the multiprogress layout.
   * @param animate Whether or not the visibility of the progress view should be animated. Defaults to
   *                true if not called with parameters {@link #dismiss()}
   */
  public void dismiss(boolean animate) {
    // A non-animated dismiss hides both bars at once, drops a delayed spinner and clears the
    // visible flag, so the next animated show runs; progress messages keep running.
    if (animate) animateProgressViewVisibility(false);
    else {
      removeCallbacks(mProgressHintRunnable);
      mIsProgressVisible = false;
      setProgressViewVisibility(false);
    }
  }

  /**
   * Resets the state of the progress bar associated playback.
   * This will reset the progress contexts when resetting this {@link MultiProgressLayout}.
   * To restart all progress updates, {@link #setPlayerControl(PlayerControl)} must be invoked.
   */
  public void reset() {
    // stopLinearProgressUpdates must run before setPlayerControl(null). It clears the started flag
    // and pending messages, so binding null starts fresh.
    mHasShownPrimaryProgress = false;
    stopLinearProgressUpdates();
    setPlayerControl(null);
  }

  /**
   * Sets the current visibility state of the progress views.
   * @param isVisible Whether or not progress should be visible.
   */
  private void setProgressViewVisibility(boolean isVisible) {
    setLinearProgressVisibility(isVisible);
    setPrimaryProgressVisibility(isVisible);
  }

  //endregion Public Methods

  //region Inner Classes

  /**
   * Simple private handler to update the linear progress bar with values taken from the {@link PlayerControl}
   */
  private static class ProgressHandler extends Handler {

    private final WeakReference<MultiProgressLayout> mView;

    public ProgressHandler(MultiProgressLayout view) {
      mView = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
      MultiProgressLayout view = mView.get();
      // A collected view or an unbound control ends the loop, because no new message is sent.
      if (view == null || view.mPlayerControl == null) return;

      switch (msg.what) {
        case MESSAGE_SHOW_PROGRESS:
          int pos = view.setLinearProgress();
          // The loop reschedules only while playing. A pause ends it until
          // startLinearProgressUpdates runs again.
          if (view.mHasStartedProgressUpdates && view.mPlayerControl.isPlaying()) {
            msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
            // The delay lands the next update on the next whole second of playback: at 12,340 ms
            // it is 1000 - 340 = 660 ms.
            sendMessageDelayed(msg, 1000 - (pos % 1000));
          }
          break;
      }
    }
  }

  //endregion Inner Classes
}
