/*
 * Notification on/off switch whose default and checked state are read from PushNotificationUtils
 * whenever it is constructed.
 */
package com.velvera.videoapp.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.velvera.videoapp.util.PushNotificationUtils;

public class EnableNotificationPreference extends BFSwitchPreference {

    public EnableNotificationPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EnableNotificationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EnableNotificationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnableNotificationPreference(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Set inside initialize, so both values come from the current notification setting each
        // time the preference is built.
        setDefaultValue(PushNotificationUtils.isUserNotificationsEnabled());
        setChecked(PushNotificationUtils.isUserNotificationsEnabled());
    }
}
