package com.velvera.toolkit.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Keys and settings kept in a plain properties file among the app's assets. Subclasses load the
 * file once and read the entries they need.
 */
public class Vault {
    private static final String TAG = LogUtil.makeLogTag(Vault.class);

    private final Properties mProperties = new Properties();

    /**
     * A missing or unreadable asset leaves the vault empty, so every property reads as null.
     */
    protected void loadProperties(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            mProperties.load(in);
        } catch (IOException e) {
            LogUtil.e(TAG, "Unable to read " + assetName, e);
        }
    }

    /**
     * Returns null when the vault holds no such property.
     */
    protected String getProperty(String name) {
        return mProperties.getProperty(name);
    }
}
