/*
 * Shows a Spinner in the preference's widget area, fills it from an adapter the subclass builds,
 * and stores the chosen item as a string. Subclasses map positions to stored strings and back.
 * When nothing is stored yet, getPersistedString falls back to mDefaultValue. Each bind selects
 * the stored item, and each selection writes the new string and then hands the new and previous
 * positions to the subclass.
 */
package com.velvera.videoapp.ui.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.velvera.videoapp.R;

/**
 * Preference that shows a Spinner over the adapter from onCreateAdapter and persists the selected
 * item as a string.
 */
public abstract class PhoenixSpinnerPreference<A extends SpinnerAdapter> extends BFPreference {

    /**
     * No initializers: initialize() runs inside the super constructor, and an initializer would
     * overwrite what it set.
     */
    protected String mDefaultValue;
    protected A mAdapter;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PhoenixSpinnerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PhoenixSpinnerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhoenixSpinnerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoenixSpinnerPreference(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Built once per preference and reused by every bind, so a rebound view gets the same
        // adapter instance.
        mAdapter = onCreateAdapter(getContext());
        setWidgetLayoutResource(R.layout.preference_widget_spinner);
    }

    public abstract A onCreateAdapter(Context context);

    public abstract void onItemSelected(int selectedPosition, int oldPosition);

    public abstract String getStringForPosition(int position);

    public abstract int getPositionForString(String string);

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The cast holds only while preference_widget_spinner, set in initialize, contains a
        // Spinner with this id.
        Spinner spinner = (Spinner) view.findViewById(R.id.preference_spinner);
        spinner.setAdapter(mAdapter);
        spinner.setSelection(getPositionForString(getPersistedString(mDefaultValue)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Read before persistString overwrites the stored value; in the other order the
                // old position would always equal the new one.
                int oldPosition = getPositionForString(getPersistedString(mDefaultValue));
                persistString(getStringForPosition(position));
                // Qualified so it reaches the preference's abstract method rather than recursing
                // into the listener's own onItemSelected.
                PhoenixSpinnerPreference.this.onItemSelected(position, oldPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
