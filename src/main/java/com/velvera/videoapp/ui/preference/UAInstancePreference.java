/*
 * A spinner preference for picking a push notification instance from the entries of a
 * UaInstanceAdapter, converting between spinner positions and instance names through that adapter.
 * When the selection changes, it resets push notification state and saves the chosen instance name
 * with PrefUtils.
 */
package com.velvera.videoapp.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.velvera.videoapp.adapter.UaInstanceAdapter;
import com.velvera.videoapp.util.PrefUtils;
import com.velvera.videoapp.util.PushNotificationUtils;

import timber.log.Timber;

public class UAInstancePreference extends PhoenixSpinnerPreference<UaInstanceAdapter> {

    public UAInstancePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public UAInstancePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UAInstancePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UAInstancePreference(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        // The default is assigned before super.initialize(), so any use of mDefaultValue during
        // base initialization sees this build-derived value.
        mDefaultValue = PushNotificationUtils.getUrbanAirshipInstanceFromBuildId();
        super.initialize();
    }

    @Override
    public UaInstanceAdapter onCreateAdapter(Context context) {
        return new UaInstanceAdapter(context);
    }

    @Override
    public void onItemSelected(final int selectedPosition, final int oldPosition) {
        // Picking the current position again does nothing: no reset, no write, no log.
        if(selectedPosition != oldPosition) {
            // The reset runs before the new instance name is stored.
            PushNotificationUtils.resetUrbanAirship();

            final String uAInstance = mAdapter.getItem(selectedPosition);

            PrefUtils.setUrbanAirshipInstance(getContext(), uAInstance);

            Timber.d("Setting AU instance to " +  uAInstance);
        }

    }

    @Override
    public String getStringForPosition(int position) {
        // The position maps straight to the adapter item, so it must lie within the adapter's
        // range.
        return mAdapter.getItem(position);
    }

    @Override
    public int getPositionForString(String string) {
        // The reverse lookup of getStringForPosition, resolved by name in the adapter.
        return mAdapter.getPositionByName(string);
    }

}
