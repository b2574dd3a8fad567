/*
 * Loads the settings screen from preference_settings and drops the developer entry unless the
 * build flag enables it. The notification switch passes its new value to the UAirship push manager
 * and enables or greys out the per-show preference to match. onResume refreshes that preference's
 * summary and reports a screen view.
 */
package com.velvera.videoapp.ui.fragment;

import android.os.Bundle;
import android.preference.Preference;

import com.urbanairship.UAirship;
import com.velvera.videoapp.BuildConfig;
import com.velvera.videoapp.R;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.ui.preference.VideoNotificationActivityPreference;

/**
 * The settings screen's preferences. The developer section is shown only in builds with
 * ENABLE_DEVELOPER_SETTINGS.
 */
public class SettingsFragment extends BasePreferenceFragment {

    private VideoNotificationActivityPreference mShowNotificationsPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_settings);
        if (!BuildConfig.ENABLE_DEVELOPER_SETTINGS) {
            getPreferenceScreen().removePreference(findPreference(getString(R.string.settings_key_developer)));
        }

        // Kept in a field because both the switch listener and onResume update it.
        mShowNotificationsPreference =
                (VideoNotificationActivityPreference) findPreference(getString(R.string.settings_key_show_notifications));
        findPreference(getString(R.string.settings_key_enable_notifications)).setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The push setting is applied before returning true, which accepts the
                        // change so the switch keeps and stores its new value.
                        boolean enabled = (Boolean) newValue;
                        UAirship.shared().getPushManager().setUserNotificationsEnabled(enabled);
                        mShowNotificationsPreference.setEnabled(enabled);
                        return true;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subscribed shows may have changed on the per-show screen.
        mShowNotificationsPreference.updateSummary();
        Analytics.getInstance().trackScreenViewForSettings();
    }
}
