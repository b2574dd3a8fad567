/*
 * Receives push lifecycle callbacks from the Urban Airship library. Most callbacks only log, but a
 * received notification and an opened notification are also reported to the analytics singleton.
 * For both reported events the deep link is the value of the message's first action, taken through
 * processDeepLink, and a trailing 0 is passed. Every callback that returns a boolean returns
 * false.
 */
package com.velvera.videoapp.receiver;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velvera.videoapp.analytics.Analytics;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import timber.log.Timber;

/**
 * Urban Airship intent receiver. Logs push events and tracks received and opened notifications.
 */
public class UrbanAirshipReceiver extends BaseIntentReceiver {

    @Override
    protected void onChannelRegistrationSucceeded(@NonNull Context context, @NonNull String channelId) {
        Timber.i("Channel registration updated. Channel Id:" + channelId + ".");
    }

    @Override
    protected void onChannelRegistrationFailed(@NonNull Context context) {
        Timber.i("Channel registration failed.");
    }

    @Override
    protected void onPushReceived(@NonNull Context context, @NonNull PushMessage pushMessage, int notificationId) {
        String deepLink = processDeepLink(pushMessage);
        // A message without actions yields a null deep link here, and that null is passed to
        // analytics unchanged.
        Analytics.getInstance().traceNotification(pushMessage.getAlert(), deepLink, 0);
        Timber.i("Received push notification. Alert: " + pushMessage.getAlert() + ". Notification ID: " + notificationId);
    }

    @Override
    protected void onBackgroundPushReceived(@NonNull Context context, @NonNull PushMessage pushMessage) {
        Timber.i("Received background push message: " + pushMessage);
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull PushMessage pushMessage, int notificationId) {
        Timber.i("User clicked notification. Alert: " + pushMessage.getAlert());
        String deepLink = processDeepLink(pushMessage);
        // The same alert and deep link as the received event are sent, tagged with the interaction
        // "open".
        Analytics.getInstance().traceNotificationInteraction(pushMessage.getAlert(), deepLink, "open", 0);
        // Returning false reports to the library that the app did not handle the open itself.
        return false;
    }

    /**
     * Returns the value of the message's first action as deep link, or null if it has no actions.
     */
    private String processDeepLink(@NonNull PushMessage pushMessage) {
        if (pushMessage.getActions().isEmpty()) {
            Timber.e("Processing a message that contains no actions.");
            return null;
        }
        // Which value counts as first depends on the iteration order of the actions map. toString
        // is applied to whatever value type the map holds. Example: a message with a single action
        // returns that action's value.
        return pushMessage.getActions().values().toArray()[0].toString();
    }

    @Override
    protected boolean onNotificationActionOpened(@NonNull Context context, @NonNull PushMessage pushMessage, int notificationId, @NonNull String buttonId, boolean isForeground) {
        Timber.i("User clicked notification button. Button ID: " + buttonId + " Alert: " + pushMessage.getAlert());
        // Button taps are only logged; no analytics event is sent for them.
        return false;
    }

    @Override
    protected void onNotificationDismissed(@NonNull Context context, @NonNull PushMessage pushMessage, int notificationId) {
        // Dismissals are only logged and are not reported to analytics.
        Timber.i("Notification dismissed. Alert: " + pushMessage.getAlert() + ". Notification ID: " + notificationId);
    }
}
