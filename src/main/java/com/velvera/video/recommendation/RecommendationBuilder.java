/*
 * A fluent builder: each setter stores one value and returns this for chaining, and build
 * assembles the current values into a Notification. Nothing here checks that a setter was called;
 * unset fields stay null or zero and are passed on as they are. build reads the fields afresh on
 * each call, so one builder can be reused after changing some values.
 */
package com.velvera.video.recommendation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Builds a home-screen recommendation card: a notification in the recommendation category whose
 * picture is the video's image.
 */
public class RecommendationBuilder {
    /**
     * build passes this context to Notification.Builder, so it has to be set before build is
     * called.
     */
    private Context mContext;
    private int mSmallIcon;
    private String mBackgroundUri;
    private int mId;
    private int mPriority;
    private String mTitle;
    private String mDescription;
    private PendingIntent mIntent;
    private Bitmap mBitmap;

    public RecommendationBuilder setContext(Context context) {
        mContext = context;
        return this;
    }

    public RecommendationBuilder setSmallIcon(int resourceId) {
        mSmallIcon = resourceId;
        return this;
    }

    public RecommendationBuilder setBackground(String uri) {
        mBackgroundUri = uri;
        return this;
    }

    public RecommendationBuilder setId(int id) {
        mId = id;
        return this;
    }

    public RecommendationBuilder setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public RecommendationBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public RecommendationBuilder setDescription(String description) {
        mDescription = description;
        return this;
    }

    public RecommendationBuilder setIntent(PendingIntent intent) {
        mIntent = intent;
        return this;
    }

    public RecommendationBuilder setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    public Notification build() {
        // A new Bundle on each build keeps extras from an earlier call out of this notification.
        Bundle extras = new Bundle();
        // The background URI travels only in the extras, apart from the bitmap, so the home screen
        // can load its own background from it.
        extras.putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, mBackgroundUri);

        Notification.Builder builder = new Notification.Builder(mContext)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentTitle(mTitle)
                .setContentText(mDescription)
                .setPriority(mPriority)
                // cards of equal priority keep the order of their ids
                .setSortKey(String.valueOf(mId))
                .setSmallIcon(mSmallIcon)
                .setLargeIcon(mBitmap)
                .setContentIntent(mIntent)
                .setExtras(extras);
        // The same bitmap is both the large icon and the expanded big picture; the style's build
        // returns the notification assembled from the wrapped builder.
        return new Notification.BigPictureStyle(builder).bigPicture(mBitmap).build();
    }
}
