package com.velvera.toolkit.doorbell;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Identifies this installation: a random id made on first use and kept in the app's private
 * storage, so it stays the same until the app's data is cleared or the app is reinstalled.
 */
public class Doorbell {
    private static final String PREFERENCES = "com.velvera.toolkit.doorbell";
    private static final String KEY_USER_IDENTIFIER = "user_identifier";

    private final SharedPreferences mPreferences;

    public Doorbell(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getUserIdentifier() {
        String identifier = mPreferences.getString(KEY_USER_IDENTIFIER, null);
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
            mPreferences.edit().putString(KEY_USER_IDENTIFIER, identifier).apply();
        }
        return identifier;
    }
}
