/*
 * Exercises the settings screen and the per-show notification screen in Robolectric, with a
 * LocalApiServer and the app started per test. fragmentOf takes the PreferenceFragment in the
 * content frame, and find looks a preference up by its key resource. of picks the first listed
 * preference of a class, and click performs an item click on that preference's row of the
 * fragment's ListView, idling the main looper around it. Effects are checked through
 * PushNotificationUtils, preference states and summaries, the feed player's bandwidth meter and
 * the intents a click started.
 */
package com.velvera.videoapp.ui.preference;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;
import com.velvera.android.buzzfeedvideoplayer.util.NetUtils;
import com.velvera.stubs.server.LocalApiServer;
import com.velvera.videoapp.PhoneStart;
import com.velvera.videoapp.R;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;
import com.velvera.videoapp.ui.activity.ExploreTest;
import com.velvera.videoapp.ui.activity.SettingsActivity;
import com.velvera.videoapp.ui.activity.VideoNotificationSettingsActivity;
import com.velvera.videoapp.ui.fragment.AbstractFeedFragment;
import com.velvera.videoapp.util.DeviceInfoUtils;
import com.velvera.videoapp.util.PushNotificationUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.velvera.videoapp.PhoneStart.startOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the per-show notification screen, against the local API server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsScreensTest {
    private LocalApiServer mServer;
    private BuzzFeedVideoApplication mApp;

    @Before
    public void setUp() throws Exception {
        mServer = LocalApiServer.start();
        mApp = startOn(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void exploreMenuOpensTheSettingsAndTheirSwitchTurnsNotificationsOn() throws Exception {
        Activity explore = PhoneStart.launch(mServer);
        // clickMenuItem runs the options item handler; the settings screen is then built from the
        // intent it recorded.
        shadowOf(explore).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(explore).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        PreferenceFragment settings = fragmentOf(Robolectric.buildActivity(SettingsActivity.class, intent).setup().get());
        Preference shows = find(settings, R.string.settings_key_show_notifications);

        assertTrue(find(settings, R.string.settings_key_limit_mobile_data) instanceof SwitchPreference);
        // The developer entry is absent from this screen, so find returns null.
        assertNull(find(settings, R.string.settings_key_developer));
        // The per-show entry stays disabled until the notifications switch is clicked on.
        assertFalse(shows.isEnabled());
        click(settings, find(settings, R.string.settings_key_enable_notifications));
        assertTrue(PushNotificationUtils.isUserNotificationsEnabled());
        assertTrue(shows.isEnabled());
    }

    @Test
    public void limitingMobileDataCapsTheFeedPlayerOnAMobileConnection() throws Exception {
        Activity explore = PhoneStart.launch(mServer);
        RecyclerView feed = (RecyclerView) explore.findViewById(R.id.recyclerView);
        // A surface is handed over first, and the player's bandwidth meter is awaited before it is
        // read.
        PhoneStart.await(() -> ExploreTest.deliverSurface(feed));
        BuzzFeedVideoPlayer player = ((AbstractFeedFragment) explore.getFragmentManager().getFragments().get(0))
                .getVideoPlayerPresenter().getVideoPlayer();
        PhoneStart.await(() -> player.getBandwidthMeter() != null);
        // Without the limit the meter gives no estimate.
        assertEquals(BandwidthMeter.NO_ESTIMATE, player.getBandwidthMeter().getBitrateEstimate());

        // Robolectric's host network is a connected mobile one.
        PreferenceFragment settings = fragmentOf(Robolectric.setupActivity(SettingsActivity.class));
        // One click turns the limit on, and the already-running feed player's estimate becomes the
        // limited rate.
        click(settings, find(settings, R.string.settings_key_limit_mobile_data));
        assertEquals(NetUtils.BitrateLimit.LIMITED.limit, player.getBandwidthMeter().getBitrateEstimate());
    }

    @Test
    public void showScreenListsTheServersShowsSubscribesThemAndTheSettingsCountThem() throws Exception {
        PreferenceFragment screen = fragmentOf(Robolectric.setupActivity(VideoNotificationSettingsActivity.class));
        PreferenceCategory shows = (PreferenceCategory) find(screen, R.string.settings_key_show_category);
        SwitchPreference all = (SwitchPreference) find(screen, R.string.settings_key_all_shows);
        // Show rows arrive from the server after the screen opens; the wait ends at the first one,
        // and then all four must be present.
        PhoneStart.await(() -> shows.getPreferenceCount() > 0);
        assertEquals(4, shows.getPreferenceCount());

        click(screen, shows.getPreference(1));
        // Clicking one row subscribes just its key.
        assertEquals(Collections.singleton(shows.getPreference(1).getKey()), PushNotificationUtils.getSubscribedShows());
        click(screen, all);
        // The all-shows switch subscribes every listed show and checks each row; the main settings
        // then summarise the count.
        assertEquals(4, PushNotificationUtils.getSubscribedShowCount());
        assertTrue(((SwitchPreference) shows.getPreference(3)).isChecked());
        PreferenceFragment settings = fragmentOf(Robolectric.setupActivity(SettingsActivity.class));
        assertEquals("4 shows", find(settings, R.string.settings_key_show_notifications).getSummary());

        click(screen, shows.getPreference(0));
        // Unsubscribing a single show clears the all-shows switch.
        assertFalse(all.isChecked());
        click(screen, all);
        // From unchecked, the first click subscribes all and the second unsubscribes all, leaving
        // zero subscriptions and unchecked rows.
        click(screen, all);
        assertEquals(0, PushNotificationUtils.getSubscribedShowCount());
        assertFalse(((SwitchPreference) shows.getPreference(2)).isChecked());
    }

    @Test
    public void emailFeedbackZipsTheLogsAndOffersAnEmailChooser() throws Exception {
        Activity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The host has no logcat command: an earlier dump stands in for its output.
        Files.write(new File(mApp.getExternalFilesDir(null), "logcat.txt").toPath(), "I/app: up".getBytes());
        // The dump written above sits in the app's external files directory under the name the zip
        // is later checked for.
        click(fragmentOf(activity), of(fragmentOf(activity), EmailFeedBackPreference.class));
        // The chooser is polled with peek, which leaves the intent queued for
        // getNextStartedActivity below.
        PhoneStart.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Device: " + DeviceInfoUtils.getDeviceName() + "\nAndroid version: "));
        List<String> names = new ArrayList<>();
        // Opens the zip at the EXTRA_STREAM uri's path; zip4j returns its headers as a raw list,
        // hence the cast of each entry.
        for (Object header : new ZipFile(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getFileHeaders()) {
            names.add(((FileHeader) header).getFileName());
        }
        // The names list is the failure message, showing what the archive held.
        assertTrue(names.toString(), names.contains("logcat.txt") && names.contains("fileLog.txt"));
    }

    @Test
    public void linkOpensItsUrlInACustomTab() {
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = ChromeTabPreference.PACKAGE_NAME_CHROME;
        // Registering a package under the Chrome name makes it count as installed, so the custom
        // tab intent is addressed to it.
        shadowOf(mApp.getPackageManager()).installPackage(chrome);
        Activity activity = Robolectric.setupActivity(SettingsActivity.class);
        click(fragmentOf(activity), of(fragmentOf(activity), ChromeTabPreference.class));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://app.example/privacy", intent.getDataString());
        assertEquals(ChromeTabPreference.PACKAGE_NAME_CHROME, intent.getPackage());
        // The toolbar colour extra marks the intent as built through CustomTabsIntent rather than
        // a plain VIEW.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR));
    }

    private static PreferenceFragment fragmentOf(Activity activity) {
        // Each settings activity here puts its PreferenceFragment in the content frame.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference find(PreferenceFragment fragment, int keyRes) {
        // Keys are string resources, so a key that no preference uses finds nothing and returns
        // null.
        return fragment.findPreference(mApp.getString(keyRes));
    }

    /** Clicks the preference's row in the fragment's list, as a tap does. */
    private static void click(PreferenceFragment fragment, Preference preference) {
        // Idling first lets the fragment's list bind its rows. Rows are matched to the preference
        // by identity, a freshly made row view is passed to the click, and the click is again
        // followed by idling.
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // fail reports the preference by its string form when no row holds it.
        fail(preference + " is not listed");
    }

    private static Preference of(PreferenceFragment fragment, Class<?> type) {
        // Returns the first listed row whose item is an instance of the class, after idling so the
        // rows exist.
        shadowOf(getMainLooper()).idle();
        ListAdapter adapter = ((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                return (Preference) adapter.getItem(i);
            }
        }
        throw new AssertionError(type + " is not listed");
    }
}
