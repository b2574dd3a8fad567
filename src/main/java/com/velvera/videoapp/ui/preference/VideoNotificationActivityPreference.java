/*
 * A settings entry that opens VideoNotificationSettingsActivity through its intent and shows the
 * number of subscribed shows as its summary. Its enabled state is read once, during initialize.
 */
package com.velvera.videoapp.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.velvera.videoapp.R;
import com.velvera.videoapp.ui.activity.VideoNotificationSettingsActivity;
import com.velvera.videoapp.util.PushNotificationUtils;

/**
 * Preference shown on Settings screen to navigate to activity that allows configuring video
 * push nofications
 */
public class VideoNotificationActivityPreference extends BFPreference {

    public VideoNotificationActivityPreference(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VideoNotificationActivityPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoNotificationActivityPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoNotificationActivityPreference(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // The intent is set after the base initialization, so a click on the preference starts
        // this activity.
        Intent intent = new Intent(getContext(), VideoNotificationSettingsActivity.class);
        setIntent(intent);

        // Turned on only if user notifications are enabled when initialize runs; nothing here
        // updates it later.
        setEnabled(PushNotificationUtils.isUserNotificationsEnabled());
    }

    /**
     * Nothing in initialize calls this, so the summary stays blank until a caller invokes it.
     */
    public void updateSummary() {
        int numOfShows = PushNotificationUtils.getSubscribedShowCount();
        String showSuffix =getContext().getResources().getQuantityString(R.plurals.settings_show_plural, numOfShows);
        // For a count of 3, the summary is "3", a space, and the plural string the resources
        // choose for 3.
        setSummary(numOfShows+" "+showSuffix);

    }
}
