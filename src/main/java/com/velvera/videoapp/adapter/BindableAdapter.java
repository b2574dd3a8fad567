/*
 * Implements BaseAdapter's view methods once: a null convert view is replaced by a newly made one,
 * then every view, new or recycled, is bound to the item at its position. Subclasses supply
 * getItem, newView and bindView. Drop-down rows share the same binding and, unless overridden, the
 * same view factory.
 */
package com.velvera.videoapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A BaseAdapter that splits making a row view from binding it to its item.
 */
public abstract class BindableAdapter<T> extends BaseAdapter {
    private final LayoutInflater mInflater;

    public BindableAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public abstract T getItem(int position);

    /**
     * Final so binding always runs. bindView must set every field it uses, because a recycled view
     * still shows its previous item.
     */
    @Override
    public final View getView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = newView(mInflater, position, container);
        }
        bindView(getItem(position), position, view);
        return view;
    }

    public abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

    public abstract void bindView(T item, int position, View view);

    @Override
    public final View getDropDownView(int position, View view, ViewGroup container) {
        if (view == null) {
            view = newDropDownView(mInflater, position, container);
        }
        bindView(getItem(position), position, view);
        return view;
    }

    public View newDropDownView(LayoutInflater inflater, int position, ViewGroup container) {
        return newView(inflater, position, container);
    }
}
