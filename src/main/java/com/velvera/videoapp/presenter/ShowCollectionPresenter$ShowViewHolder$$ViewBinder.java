/*
 * Connects the show cell's two views to the holder's fields: bind looks each one up by id in the
 * source and casts it, and unbind clears both fields.
 */
package com.velvera.videoapp.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;

public class ShowCollectionPresenter$ShowViewHolder$$ViewBinder<T extends ShowCollectionPresenter.ShowViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source; the quoted field name only
    // serves to word that error.
    view = finder.findRequiredView(source, R.id.show_container, "field 'container'");
    target.container = finder.castView(view, R.id.show_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.show_cover_imageView, "field 'coverImageView'");
    target.coverImageView = finder.castView(view, R.id.show_cover_imageView, "field 'coverImageView'");
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.coverImageView = null;
  }
}
