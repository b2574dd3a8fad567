package com.velvera.videoapp.data.preferences;

import android.content.SharedPreferences;

/**
 * One string value kept under a key, with a default for when it is unset.
 */
public class StringPreference {
    private final SharedPreferences mPreferences;
    private final String mKey;
    private final String mDefaultValue;

    public StringPreference(SharedPreferences preferences, String key, String defaultValue) {
        mPreferences = preferences;
        mKey = key;
        mDefaultValue = defaultValue;
    }

    public String get() {
        return mPreferences.getString(mKey, mDefaultValue);
    }

    public void set(String value) {
        mPreferences.edit().putString(mKey, value).apply();
    }
}
