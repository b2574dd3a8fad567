// Stand-in for Urban Airship's PushManager (a push service, not served): tags, the channel id and
// the user-notifications flag are kept in SharedPreferences on the device; nothing is sent.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private static final String PREFERENCES = "com.urbanairship.push";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_USER_NOTIFICATIONS = "user_notifications_enabled";

    private final SharedPreferences mPreferences;
    private NotificationFactory mNotificationFactory;

    public PushManager(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (!mPreferences.contains(KEY_CHANNEL_ID)) {
            // In Urban Airship the channel id comes from its server, and getChannelId gives null
            // until registration succeeds; here a random UUID is stored on the first construction.
            mPreferences.edit().putString(KEY_CHANNEL_ID, UUID.randomUUID().toString()).apply();
        }
    }

    public String getChannelId() {
        return mPreferences.getString(KEY_CHANNEL_ID, null);
    }

    public Set<String> getTags() {
        return new HashSet<>(mPreferences.getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    public void setTags(Set<String> tags) {
        mPreferences.edit().putStringSet(KEY_TAGS, new HashSet<>(tags)).apply();
    }

    public boolean getUserNotificationsEnabled() {
        return mPreferences.getBoolean(KEY_USER_NOTIFICATIONS, false);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        mPreferences.edit().putBoolean(KEY_USER_NOTIFICATIONS, enabled).apply();
    }

    public NotificationFactory getNotificationFactory() {
        return mNotificationFactory;
    }

    public void setNotificationFactory(NotificationFactory factory) {
        mNotificationFactory = factory;
    }
}
