/*
 * Switch for one show's push notifications. The switch's key is the show's name, so the settings
 * fragment can find it. Toggling it subscribes or unsubscribes that show in PushNotificationUtils
 * and then reports the new state to an optional listener.
 */
package com.velvera.videoapp.ui.preference;

import android.content.Context;
import android.preference.Preference;

import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.util.PushNotificationUtils;

public class ShowNotificationPreference extends BFSwitchPreference {

    private Show mShow;
    private OnShowSelectionChangeListener mListener;

    public ShowNotificationPreference(Context context, Show show) {
        super(context);
        setShow(show);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Not saved to shared preferences, because the checked state always comes from
        // PushNotificationUtils.
        setPersistent(false);
        setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isSelected = (Boolean) newValue;
                // With no show set, the toggle is still accepted, but nothing is subscribed and
                // the listener is not told.
                if (mShow != null) {
                    if (isSelected) {
                        PushNotificationUtils.subscribe(mShow);
                    } else {
                        PushNotificationUtils.unsubscribe(mShow);
                    }
                    if (mListener != null) {
                        mListener.onShowSelected(isSelected);
                    }
                }
                return true;
            }
        });
    }

    /**
     * The key is the show's name, and VideoNotificationSettingsFragment looks the switch up by
     * that key.
     */
    public void setShow(Show show) {
        mShow = show;
        if (mShow != null) {
            setTitle(mShow.getTitle());
            setKey(mShow.getName());
        } else {
            setTitle("");
            setKey(null);
        }
        // Called even when the show is null, so the null case depends on how isSubscribed handles
        // it.
        boolean isSubscribed = PushNotificationUtils.isSubscribed(mShow);
        setChecked(isSubscribed);
    }

    public void setOnShowSelectionChangeListener(OnShowSelectionChangeListener listener) {
        mListener = listener;
    }

    public interface OnShowSelectionChangeListener {
        void onShowSelected(boolean selected);
    }
}
