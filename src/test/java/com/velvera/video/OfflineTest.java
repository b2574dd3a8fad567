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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class OfflineTest extends TvTest {

    @Test
    public void offlineTheBrowseScreenShowsTheErrorAndRetryRefreshesOnceOnline() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        server.stop();
        Activity activity = launch().get(); // its refresh fails

        ErrorFragment error = (ErrorFragment) activity.getFragmentManager().findFragmentByTag(ErrorFragment.TAG);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server = LocalApiServer.start(URI.create(server.baseUrl()).getPort());
        error.getView().findViewById(R.id.button).performClick();
        waitForRefresh();

        assertFalse(error.isAdded());
        assertEquals(4, ((CollectionListFragment) activity.getFragmentManager()
                .findFragmentByTag(CollectionListFragment.TAG)).getAdapter().size());
    }
}
