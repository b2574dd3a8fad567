/*
 * Base presenter that stores the bound model on the holder during bind and clears it to null on
 * unbind; @CallSuper makes overriding presenters keep doing both.
 */
package com.velvera.videoapp.presenter;

import android.support.annotation.CallSuper;

import com.velvera.videoapp.ui.view.BaseViewHolder;

public abstract class AbstractViewHolderPresenter<M> implements ViewHolderPresenter<M> {
    @Override
    @CallSuper
    public void onBindViewHolder(BaseViewHolder holder, M object) {
        holder.setModel(object);
    }

    @Override
    @CallSuper
    public void onUnbindViewHolder(BaseViewHolder holder) {
        holder.setModel(null);
    }
}
