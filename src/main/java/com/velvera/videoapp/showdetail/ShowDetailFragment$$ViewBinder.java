/*
 * ButterKnife binder for ShowDetailFragment. bind finds the recycler view and the progress bar by
 * id in the source and casts them into the fragment's fields, and findRequiredView reports the
 * named field when a view is absent. unbind sets both fields back to null so the fragment drops
 * the destroyed view hierarchy.
 */
package com.velvera.videoapp.showdetail;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.velvera.video.R;
import com.velvera.videoapp.ui.view.ObservableRecyclerView;

public class ShowDetailFragment$$ViewBinder<T extends ShowDetailFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mRecyclerView = (ObservableRecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.showVideosRecyclerView, "field 'mRecyclerView'"), R.id.showVideosRecyclerView, "field 'mRecyclerView'");
        target.mProgressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'"), R.id.progressBar, "field 'mProgressBar'");
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
        target.mProgressBar = null;
    }
}
