/*
 * Connects VideoController to its inflated layout. bind looks up each child view by id and casts
 * it into the matching field on the target. It attaches debounced click listeners that forward to
 * the target's button handlers, and it loads the knob colour list and drawable from the source's
 * resources. unbind drops only the view references.
 */
package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velvera.videoapp.R;

public class VideoController$$ViewBinder<T extends VideoController> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source, and the quoted text names the
    // field in that failure; castView does the same for a view of the wrong type.
    view = finder.findRequiredView(source, R.id.mediacontroller_progress, "field 'mProgress'");
    target.mProgress = (SeekBar) finder.castView(view, R.id.mediacontroller_progress, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.mediacontroller_time_end, "field 'mEndTime'");
    target.mEndTime = (TextView) finder.castView(view, R.id.mediacontroller_time_end, "field 'mEndTime'");
    view = finder.findRequiredView(source, R.id.mediacontroller_time_current, "field 'mCurrentTime'");
    target.mCurrentTime = (TextView) finder.castView(view, R.id.mediacontroller_time_current, "field 'mCurrentTime'");
    // The pause button is both stored in a field and wired for clicks, so its description names
    // the field and the handler method.
    view = finder.findRequiredView(source, R.id.mediacontroller_pause_button, "field 'mPauseButton' and method 'onPauseButtonClicked'");
    target.mPauseButton = (ImageButton) finder.castView(view, R.id.mediacontroller_pause_button, "field 'mPauseButton'");
    // The listener calls the target captured at bind time, and unbind does not remove it, so
    // clicks still reach the target after its fields are cleared.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPauseButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.mediacontroller_mute_button, "field 'mMuteButton' and method 'onMuteButtonClicked'");
    target.mMuteButton = (ImageButton) finder.castView(view, R.id.mediacontroller_mute_button, "field 'mMuteButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMuteButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.mediacontroller_share_button, "field 'mShareButton' and method 'onShareButtonClicked'");
    target.mShareButton = (ImageButton) finder.castView(view, R.id.mediacontroller_share_button, "field 'mShareButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClicked();
      }
    });

    // The colour and drawable are resolved from the source's resources and, unlike the views, are
    // left in place by unbind.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mThumbColor = res.getColorStateList(R.color.media_control_progress_knob);
    target.mThumbDrawable = res.getDrawable(R.drawable.ic_player_knob);
  }

  @Override
  public void unbind(T target) {
    target.mProgress = null;
    target.mEndTime = null;
    target.mCurrentTime = null;
    target.mPauseButton = null;
    target.mMuteButton = null;
    target.mShareButton = null;
  }
}
