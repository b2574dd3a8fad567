package com.velvera.videoapp.util;

import android.support.annotation.Nullable;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.velvera.videoapp.BuildConfig;
import com.velvera.videoapp.adapter.UaInstanceAdapter;
import com.velvera.videoapp.data.model.Show;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Show subscriptions are Urban Airship tags: a show's tag is its name. The app's other tags
 * (locale, random bucket, public beta) carry the prefixes below, so they are never taken for shows.
 */
public final class PushNotificationUtils {
    private static final String TAG_PREFIX_LOCALE = "locale_";
    private static final String TAG_PREFIX_BUCKET = "bucket_";
    private static final String TAG_PUBLIC_BETA = "public_beta";
    private static final int BUCKET_COUNT = 100;

    private PushNotificationUtils() {
    }

    private static PushManager getPushManager() {
        return UAirship.shared().getPushManager();
    }

    public static boolean isSubscribed(@Nullable Show show) {
        return show != null && show.getName() != null && getPushManager().getTags().contains(show.getName());
    }

    /**
     * Subscribing to a show also turns the user's notifications on.
     */
    public static void subscribe(Show show) {
        subscribe(Collections.singletonList(show));
    }

    public static void unsubscribe(Show show) {
        unsubscribe(Collections.singletonList(show));
    }

    public static void subscribe(List<Show> shows) {
        Set<String> tags = getPushManager().getTags();
        for (Show show : shows) {
            tags.add(show.getName());
        }
        getPushManager().setTags(tags);
        getPushManager().setUserNotificationsEnabled(true);
    }

    public static void unsubscribe(List<Show> shows) {
        Set<String> tags = getPushManager().getTags();
        for (Show show : shows) {
            tags.remove(show.getName());
        }
        getPushManager().setTags(tags);
    }

    public static int getSubscribedShowCount() {
        return getSubscribedShows().size();
    }

    /**
     * The names of the subscribed shows.
     */
    public static Set<String> getSubscribedShows() {
        Set<String> shows = new HashSet<>();
        for (String tag : getPushManager().getTags()) {
            if (!tag.startsWith(TAG_PREFIX_LOCALE) && !tag.startsWith(TAG_PREFIX_BUCKET)
                    && !tag.equals(TAG_PUBLIC_BETA)) {
                shows.add(tag);
            }
        }
        return shows;
    }

    public static boolean isUserNotificationsEnabled() {
        return getPushManager().getUserNotificationsEnabled();
    }

    /**
     * The Urban Airship instance this build talks to unless the developer settings chose another.
     */
    public static String getUrbanAirshipInstanceFromBuildId() {
        switch (BuildConfig.URBAN_AIRSHIP_ENVIRONMENT) {
            case BuildConfig.QA:
                return UaInstanceAdapter.UaInstance.QA.name();
            case BuildConfig.DEV:
                return UaInstanceAdapter.UaInstance.DEVELOPMENT.name();
            case BuildConfig.BETA:
            case BuildConfig.ALPHA:
                return UaInstanceAdapter.UaInstance.STAGE.name();
            default:
                return UaInstanceAdapter.UaInstance.PRODUCTION.name();
        }
    }

    /**
     * Drops every tag and turns notifications off, before the app moves to another instance.
     */
    public static void resetUrbanAirship() {
        getPushManager().setTags(new HashSet<String>());
        getPushManager().setUserNotificationsEnabled(false);
    }

    /**
     * Replaces the locale tag with the device's current locale.
     */
    public static void addLocaleTag() {
        Set<String> tags = getPushManager().getTags();
        removeWithPrefix(tags, TAG_PREFIX_LOCALE);
        tags.add(TAG_PREFIX_LOCALE + Locale.getDefault().toString());
        getPushManager().setTags(tags);
    }

    /**
     * Puts the device in one random bucket of 100, once; a device keeps its bucket.
     */
    public static void addRandomBucket() {
        Set<String> tags = getPushManager().getTags();
        for (String tag : tags) {
            if (tag.startsWith(TAG_PREFIX_BUCKET)) {
                return;
            }
        }
        tags.add(TAG_PREFIX_BUCKET + new Random().nextInt(BUCKET_COUNT));
        getPushManager().setTags(tags);
    }

    public static void setPublicBeta(boolean isPublicBeta) {
        Set<String> tags = getPushManager().getTags();
        if (isPublicBeta) {
            tags.add(TAG_PUBLIC_BETA);
        } else {
            tags.remove(TAG_PUBLIC_BETA);
        }
        getPushManager().setTags(tags);
    }

    private static void removeWithPrefix(Set<String> tags, String prefix) {
        Iterator<String> iterator = tags.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().startsWith(prefix)) {
                iterator.remove();
            }
        }
    }
}
