/*
 * Checks the push analytics path. The app is started with its events URL pointed at the local
 * server, a push is rendered through the notification factory the app registered, and
 * push-received and notification-opened broadcasts are sent for it. No event may reach the server
 * while an activity is in the foreground. Once that activity is paused and stopped, the first
 * batch posted to the events URL must end with a notification event and an open interaction that
 * carries the deep link and the push channel id.
 */
package com.velvera.videoapp.analytics;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.urbanairship.UAirship;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;
import com.velvera.stubs.server.LocalApiServer;
import com.velvera.toolkit.dustbuster.Dustbuster;
import com.velvera.videoapp.application.ApplicationStartTest;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// A sandbox of its own: Analytics is a process-wide singleton made at the first foreground, and
// this test needs the one made for its own app and settings.
@Config(instrumentedPackages = "com.velvera.toolkit.dustbuster")
public class DustbusterEventsTest {
    @Test
    public void pushIsShownAndItsReceivedAndOpenedEventsAreSentWithTheSessionOnBackground() throws Exception {
        LocalApiServer server = LocalApiServer.start();
        try {
            BuzzFeedVideoApplication app = ApplicationStartTest.start();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(Dustbuster.KEY_EVENTS_URL, server.baseUrl() + "events").commit();
            // This foreground activity is what later moves the app to the background when it is
            // paused and stopped.
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

            Bundle push = new Bundle();
            push.putString(PushMessage.EXTRA_ALERT, "A new video");
            // The deep_link_action value is what the opened event must report as its destination.
            push.putString(PushMessage.EXTRA_ACTIONS, "{\"deep_link_action\":\"velvera://videos/7\"}");
            // The push service shows the push with the factory the app registered at start.
            Notification shown = UAirship.shared().getPushManager().getNotificationFactory()
                    .createNotification(new PushMessage(push), 3);
            assertEquals("A new video", shown.extras.getString(Notification.EXTRA_TEXT));
            assertNotNull(app.getDrawable(shown.getSmallIcon().getResId()));
            // Both broadcasts carry the same push bundle and the id 3 the notification was created
            // with.
            for (String action : new String[] {BaseIntentReceiver.ACTION_PUSH_RECEIVED, BaseIntentReceiver.ACTION_NOTIFICATION_OPENED}) {
                app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                        .putExtra(BaseIntentReceiver.EXTRA_PUSH_MESSAGE, push).putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, 3));
            }
            // Runs the receivers queued by sendBroadcast, so the empty check below covers their
            // handling.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue(server.events().isEmpty());
            activity.pause().stop();

            // Polls for up to 5 s (100 × 50 ms) without running the main looper, so the upload has
            // to arrive from another thread.
            for (int i = 0; i < 100 && server.events().isEmpty(); i++) {
                Thread.sleep(50);
            }
            JSONArray events = new JSONObject(server.events().get(0)).getJSONArray("events");
            // Indexes from the end of the batch, so earlier events in the same upload do not shift
            // the checks.
            assertEquals("notification", events.getJSONObject(events.length() - 2).getString("type"));
            JSONObject opened = events.getJSONObject(events.length() - 1);
            assertEquals("notification_interaction", opened.getString("type"));
            assertEquals("open", opened.getJSONObject("metadata").getString("type_of_interaction"));
            assertEquals("velvera://videos/7", opened.getJSONObject("metadata").getString("destination"));
            assertEquals(UAirship.shared().getPushManager().getChannelId(),
                    opened.getJSONObject("session").getString("ua_channel_id"));
        } finally {
            // Stopped in finally so the server goes down even when an assertion fails.
            server.stop();
        }
    }
}
