/*
 * Binds SubscribeActionView's icon and title fields to their views by id, and clears both fields
 * on unbind.
 */
package com.velvera.videoapp.showdetail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;

// Generated code from Butter Knife. Do not modify!
public class SubscribeActionView$$ViewBinder<T extends SubscribeActionView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.actionview_icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.actionview_icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.actionview_title, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.actionview_title, "field 'mTextView'");
  }

  @Override public void unbind(T target) {
    target.mIcon = null;
    target.mTextView = null;
  }
}
