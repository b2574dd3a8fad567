package com.velvera.videoapp.analytics;

import android.app.Activity;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// A sandbox of its own: Analytics is a process-wide singleton made at the first foreground, and
// this test needs the one made for its own app and settings.
@Config(instrumentedPackages = "com.velvera.toolkit.dustbuster")
public class DustbusterEventsTest {
    @Test
    public void openedPushIsTracedAndSentWithTheSessionOnBackground() throws Exception {
        LocalApiServer server = LocalApiServer.start();
        try {
            BuzzFeedVideoApplication app = ApplicationStartTest.start();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(Dustbuster.KEY_EVENTS_URL, server.baseUrl() + "events").commit();
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

            Bundle push = new Bundle();
            push.putString(PushMessage.EXTRA_ALERT, "A new video");
            push.putString(PushMessage.EXTRA_ACTIONS, "{\"deep_link_action\":\"velvera://videos/7\"}");
            app.sendBroadcast(new Intent(BaseIntentReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                    .putExtra(BaseIntentReceiver.EXTRA_PUSH_MESSAGE, push).putExtra(BaseIntentReceiver.EXTRA_NOTIFICATION_ID, 3));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue(server.events().isEmpty());
            activity.pause().stop();

            for (int i = 0; i < 100 && server.events().isEmpty(); i++) {
                Thread.sleep(50);
            }
            JSONArray events = new JSONObject(server.events().get(0)).getJSONArray("events");
            JSONObject opened = events.getJSONObject(events.length() - 1);
            assertEquals("notification_interaction", opened.getString("type"));
            assertEquals("open", opened.getJSONObject("metadata").getString("type_of_interaction"));
            assertEquals("velvera://videos/7", opened.getJSONObject("metadata").getString("destination"));
            assertEquals(UAirship.shared().getPushManager().getChannelId(),
                    opened.getJSONObject("session").getString("ua_channel_id"));
        } finally {
            server.stop();
        }
    }
}
