/*
 * Looks up FeedFragment's recycler view and progress bar by id in bind, throwing if either is
 * missing, and nulls both fields in unbind.
 */
package com.velvera.videoapp.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.velvera.video.R;

public class FeedFragment$$ViewBinder<T extends com.velvera.videoapp.ui.fragment.FeedFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
        // The quoted field name is used only in the error message if the view cannot be cast.
        target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
        view = (View) finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    }

    /**
     * Called through ButterKnife.unbind in FeedFragment.onDestroyView.
     */
    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
        target.mProgressBar = null;
    }
}
