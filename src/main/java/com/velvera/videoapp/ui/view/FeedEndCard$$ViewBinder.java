/*
 * Binds FeedEndCard's progress spinner field to the view with id loadMoreProgressSpinner, failing
 * if it is missing or is not a ProgressBar, and sets the field back to null on unbind.
 */
package com.velvera.videoapp.ui.view;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;

public class FeedEndCard$$ViewBinder<T extends FeedEndCard> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.loadMoreProgressSpinner, "field 'mProgressSpinner'");
        target.mProgressSpinner = (ProgressBar) finder.castView(view, R.id.loadMoreProgressSpinner, "field 'mProgressSpinner'");
    }

    @Override
    public void unbind(T target) {
        target.mProgressSpinner = null;
    }
}
