package com.velvera.videoapp.presenter;

import android.view.ViewGroup;

import com.velvera.videoapp.ui.view.BaseViewHolder;

/**
 * Interface for the Presenter classes that work with ViewHolders that have Views for specific
 * content in it.
 */
public interface ViewHolderPresenter<M> {

    /**
     * Inflate and return a viewHolder.
     */
    BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Bind the view based on our presentation logic.
     */
    void onBindViewHolder(BaseViewHolder holder, M model);

    /**
     * Unbind the ViewHolder.
     */
    void onUnbindViewHolder(BaseViewHolder holder);
}
