/*
 * Binds BuzzToolbar's title field to the view with id toolbar_title, failing if that view is
 * missing or is not a TextView, and clears the field again on unbind.
 */
package com.velvera.videoapp.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;

public class BuzzToolbar$$ViewBinder<T extends BuzzToolbar> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.toolbar_title, "field 'mTitleTextView'");
        target.mTitleTextView = (TextView) finder.castView(view, R.id.toolbar_title, "field 'mTitleTextView'");
    }

    @Override
    public void unbind(T target) {
        target.mTitleTextView = null;
    }
}
