/*
 * Connects the five views of the sponsored show cell to the holder's fields. bind looks each one
 * up by id in the source through the finder, casts it to its field's type and stores it. The
 * quoted field name is used only to word the error when a view is missing. unbind sets every field
 * back to null.
 */
package com.velvera.videoapp.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;

public class ShowCollectionSponsorPresenter$ShowSponsoredViewHolder$$ViewBinder<T extends ShowCollectionSponsorPresenter.ShowSponsoredViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is required, so a layout lacking any of the five ids makes binding fail.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.show_sponsored_container, "field 'showContainer'");
    target.showContainer = finder.castView(view, R.id.show_sponsored_container, "field 'showContainer'");
    view = finder.findRequiredView(source, R.id.show_sponsor_info_container, "field 'showInfoContainer'");
    target.showInfoContainer = finder.castView(view, R.id.show_sponsor_info_container, "field 'showInfoContainer'");
    view = finder.findRequiredView(source, R.id.show_sponsored_cover_image, "field 'showCoverImageView'");
    target.showCoverImageView = finder.castView(view, R.id.show_sponsored_cover_image, "field 'showCoverImageView'");
    view = finder.findRequiredView(source, R.id.show_sponsored_icon, "field 'showIconImageView'");
    target.showIconImageView = finder.castView(view, R.id.show_sponsored_icon, "field 'showIconImageView'");
    view = finder.findRequiredView(source, R.id.show_sponsored_title, "field 'showTitleTextView'");
    target.showTitleTextView = finder.castView(view, R.id.show_sponsored_title, "field 'showTitleTextView'");
  }

  /**
   * After this the fields no longer refer to the views, so bind must run again before the holder
   * is used.
   */
  @Override public void unbind(T target) {
    target.showContainer = null;
    target.showInfoContainer = null;
    target.showCoverImageView = null;
    target.showIconImageView = null;
    target.showTitleTextView = null;
  }
}
