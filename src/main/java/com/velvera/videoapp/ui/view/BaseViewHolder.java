package com.velvera.videoapp.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds the current model of the ViewHolder.
     */
    private Object mModel;

    public BaseViewHolder(View view) {
        super(view);
    }

    /**
     * Set the model backing up the ViewHolder.
     *
     * @param model The ViewHolder's model.
     */
    public void setModel(Object model) {
        mModel = model;
    }

    /**
     * Get the model backing up the ViewHolder.
     *
     * @param <T> Model type.
     * @return Model instance.
     */
    @SuppressWarnings("unchecked")
    public <T> T getModel() {
        // Unchecked cast: T is not verified here, so a mismatched type fails with
        // ClassCastException where the caller uses the result. Returns null until setModel is
        // called.
        return (T) mModel;
    }
}
