/*
 * Static getters and setters over the default SharedPreferences, keyed either by fixed strings
 * here or by string resources. Writes use apply, so the in-memory value changes at once and the
 * disk write follows in the background. The sponsor banner keys work as a pair: a new video id
 * resets the stored impression to 0, and markSponsorBannerImpression then records a time for that
 * video.
 */
package com.velvera.videoapp.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvera.videoapp.R;

/**
 * The app's settings, all in the default SharedPreferences: the same file the settings screens
 * write.
 */
public final class PrefUtils {
    private static final String KEY_DEBUG_DRAW = "KEY_DEBUG_DRAW";
    private static final String KEY_URBAN_AIRSHIP_INSTANCE = "KEY_URBAN_AIRSHIP_INSTANCE";
    private static final String KEY_URBAN_AIRSHIP_DEVELOPMENT = "KEY_URBAN_AIRSHIP_DEVELOPMENT";
    private static final String KEY_SPONSOR_BANNER_VIDEO_ID = "KEY_SPONSOR_BANNER_VIDEO_ID";
    private static final String KEY_SPONSOR_BANNER_IMPRESSION = "KEY_SPONSOR_BANNER_IMPRESSION";
    private static final String KEY_VERSION_CODE = "KEY_VERSION_CODE";
    private static final String KEY_PORTRAIT_VIDEO_ONLY = "KEY_PORTRAIT_VIDEO_ONLY";
    private static final String KEY_AUDIO_MUTED_BY_DEFAULT = "KEY_AUDIO_MUTED_BY_DEFAULT";
    private static final String KEY_DUSTBUSTER_LOGGING = "KEY_DUSTBUSTER_LOGGING";

    private PrefUtils() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * SharedPreferences does not keep a strong reference to the listener, so the caller must hold
     * one for as long as it should be called.
     */
    public static void registerOnSharedPreferenceChangeListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(Context context,
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static boolean isLimitMobileDataEnabled(Context context) {
        // Keyed by a string resource rather than a constant here; an unset value reads as false.
        return getPreferences(context).getBoolean(context.getString(R.string.settings_key_limit_mobile_data), false);
    }

    public static boolean isDebugDrawEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_DEBUG_DRAW, false);
    }

    /**
     * Starts the launcher activity in a fresh task and ends this process, so every setting is read
     * again from the start.
     */
    public static void triggerRebirth(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the app has no launcher activity; the
        // process is then killed without a restart.
        if (intent != null) {
            // CLEAR_TASK, which needs NEW_TASK, removes the activities already in the task, so the
            // launcher activity starts alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getUrbanAirshipInstance(Context context) {
        // The build's default is returned but not stored, so it applies until
        // setUrbanAirshipInstance writes a value.
        return getPreferences(context).getString(KEY_URBAN_AIRSHIP_INSTANCE,
                PushNotificationUtils.getUrbanAirshipInstanceFromBuildId());
    }

    public static void setUrbanAirshipInstance(Context context, String instance) {
        getPreferences(context).edit().putString(KEY_URBAN_AIRSHIP_INSTANCE, instance).apply();
    }

    public static boolean isUrbanAirshipDevelopmentEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_URBAN_AIRSHIP_DEVELOPMENT, false);
    }

    /**
     * Remembers the sponsor video; a different video than the last one starts its impressions
     * afresh.
     */
    public static void markSponsorBannerUpdateIfNecessary(Context context, String videoId) {
        SharedPreferences preferences = getPreferences(context);
        String storedId = preferences.getString(KEY_SPONSOR_BANNER_VIDEO_ID, null);
        // A first call or a different id stores the id and resets the impression, while the same
        // id again writes nothing. For example, the ids "a", "a", "b" reset on the first and third
        // calls only.
        if (storedId == null || !storedId.equals(videoId)) {
            // One editor writes both keys, so the new id and the zeroed impression are applied
            // together.
            preferences.edit()
                    .putString(KEY_SPONSOR_BANNER_VIDEO_ID, videoId)
                    .putLong(KEY_SPONSOR_BANNER_IMPRESSION, 0L)
                    .apply();
        }
    }

    public static void markSponsorBannerImpression(Context context, long impressionTime) {
        getPreferences(context).edit().putLong(KEY_SPONSOR_BANNER_IMPRESSION, impressionTime).apply();
    }

    public static long getLastKnownSponsorBannerImpression(Context context) {
        return getPreferences(context).getLong(KEY_SPONSOR_BANNER_IMPRESSION, 0L);
    }

    public static void setAllShowNotificationSwitch(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(context.getString(R.string.settings_key_all_shows), enabled).apply();
    }

    public static int getStoredVersionCode(Context context) {
        // -1 when nothing is stored yet.
        return getPreferences(context).getInt(KEY_VERSION_CODE, -1);
    }

    public static void putVersionCode(Context context, int versionCode) {
        getPreferences(context).edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    public static boolean isPortraitVideoOnlyEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_PORTRAIT_VIDEO_ONLY, false);
    }

    public static boolean isAudioMutedByDefault(Context context) {
        // Default true: audio starts muted until the setting is turned off.
        return getPreferences(context).getBoolean(KEY_AUDIO_MUTED_BY_DEFAULT, true);
    }

    public static boolean isDustbusterLoggingEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_DUSTBUSTER_LOGGING, false);
    }
}
