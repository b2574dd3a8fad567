/*
 * Checks the browse screen when the app is offline: the error screen appears when there is no
 * network or the server is down. Its Retry button runs a refresh that, once both are back, removes
 * the error and restores the four channel rows. The network is switched through the shadow
 * connectivity manager's active network info, and the server by stopping and restarting the local
 * API server.
 */
package com.velvera.video;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvera.stubs.server.LocalApiServer;
import com.velvera.video.view.CollectionListFragment;
import com.velvera.video.view.ErrorFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineTest extends TvTest {

    @Test
    public void offlineTheBrowseScreenShowsTheErrorAndRetryRefreshesOnceOnline() throws Exception {
        server.stop(); // before the app starts, and its first refresh with it
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity activity = launch().get(); // its refresh fails

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Retrying with a network but no server keeps the same error fragment added.
        ErrorFragment error = retry(activity); // the server is still down: its refresh fails too
        assertTrue(error.isAdded());

        // The new server reuses the old port because the app's API domain was set to the old base
        // URL when the test began.
        server = LocalApiServer.start(URI.create(server.baseUrl()).getPort());
        retry(activity);
        assertFalse(error.isAdded());
        assertEquals(4, ((CollectionListFragment) activity.getFragmentManager()
                .findFragmentByTag(CollectionListFragment.TAG)).getAdapter().size());
    }

    @Test
    public void rowsEmptiedWhileOfflineComeBackOnRetryOnceOnline() throws Exception {
        ActivityController<Activity> browse = launch();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Returning to the screen while offline clears its rows, so the adapter becomes null.
        browse.pause().resume(); // back on the browse screen, offline
        CollectionListFragment rows = (CollectionListFragment) browse.get().getFragmentManager()
                .findFragmentByTag(CollectionListFragment.TAG);
        assertNull(rows.getAdapter());

        shadowOf(network).setActiveNetworkInfo(online);
        retry(browse.get());
        assertEquals(4, rows.getAdapter().size());
    }

    /** Presses Retry on the error screen shown, waits for its refresh; the error screen then shown. */
    private static ErrorFragment retry(Activity activity) throws Exception {
        ((ErrorFragment) activity.getFragmentManager().findFragmentByTag(ErrorFragment.TAG))
                .getView().findViewById(R.id.button).performClick();
        // The click only posts work; idling starts the refresh first, or waitForRefresh would see
        // isUpdatingCache false and return at once.
        idle();
        waitForRefresh();
        // Looked up again, so the result is null once the error screen is gone.
        return (ErrorFragment) activity.getFragmentManager().findFragmentByTag(ErrorFragment.TAG);
    }
}
