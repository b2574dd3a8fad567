/*
 * Backs a spinner with the constants of one enum, read once through its Class object. Each row is
 * a platform spinner layout showing the constant's name(). Positions map straight to constants and
 * ids: with an enum {LOW, HIGH}, position 1 returns HIGH with id 1.
 */
package com.velvera.videoapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Lists an enum's constants in declaration order, so a position is the constant's ordinal.
 */
public class EnumAdapter<T extends Enum<T>> extends BindableAdapter<T> {
    private final T[] mEnumConstants;

    public EnumAdapter(Context context, Class<T> enumType) {
        super(context);
        mEnumConstants = enumType.getEnumConstants();
    }

    @Override
    public int getCount() {
        return mEnumConstants.length;
    }

    @Override
    public T getItem(int position) {
        return mEnumConstants[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(android.R.layout.simple_spinner_item, container, false);
    }

    @Override
    public void bindView(T item, int position, View view) {
        // Both platform spinner layouts used here hold a TextView with id text1, so one bind
        // serves the closed view and the drop-down rows.
        TextView tv = ButterKnife.findById(view, android.R.id.text1);
        // name() shows the declared identifier, regardless of any toString override.
        tv.setText(item.name());
    }

    @Override
    public View newDropDownView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(android.R.layout.simple_spinner_dropdown_item, container, false);
    }
}
