/*
 * Looks up the two required spinner views by id, casts them and stores them in the target's
 * fields. ButterKnife fails the bind when either id is absent, and unbind sets both fields back to
 * null.
 */
package com.velvera.videoapp.ui.view;

import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;

public class NetworkModule$$ViewBinder<T extends NetworkModule> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.debug_network_endpoint, "field 'mEndPointSpinner'");
    target.mEndPointSpinner = (Spinner) finder.castView(view, R.id.debug_network_endpoint, "field 'mEndPointSpinner'");
    view = (View) finder.findRequiredView(source, R.id.debug_network_logging, "field 'mLoggingSpinner'");
    target.mLoggingSpinner = (Spinner) finder.castView(view, R.id.debug_network_logging, "field 'mLoggingSpinner'");
  }

  @Override public void unbind(T target) {
    target.mEndPointSpinner = null;
    target.mLoggingSpinner = null;
  }
}
