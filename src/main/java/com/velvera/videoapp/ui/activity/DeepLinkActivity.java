package com.velvera.videoapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import com.velvera.videoapp.R;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.BFVideoProvider;
import com.velvera.videoapp.data.VideoProvider;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.showdetail.ShowDetailActivity;
import com.velvera.videoapp.standaloneplayer.StandalonePlayerActivity;

import timber.log.Timber;

/**
 * The DeepLinkActivity handles deep links and routes the user to the correct page.
 */
public class DeepLinkActivity extends Activity {
    private static final String URI_FEED = "feed";
    private static final String URI_DISCOVER = "discover";
    private static final String URI_SHOWS = "shows";
    private static final String URI_VIDEOS = "videos";
    private static final String URI_PLAYLISTS = "playlists";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Deep link URIs carry their route in the host, e.g. feed, shows or videos.
        Uri uri = getIntent().getData();
        if (uri == null) {
            // We should always have a uri if this activity is starting.  Something went very wrong if
            // we got here.
            processError("No uri for deep link", R.string.deep_link_error);
        } else {
            processDeepLink(uri);
            // Finishes right after routing so this activity does not stay in the task.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.getInstance().trackActionNavigationBackPressed();
    }

    /**
     * Processes deep link by routing the current activity to an appropriate page.
     *
     * @param uri  Uri to deep link
     */
    public void processDeepLink(Uri uri) {
        Timber.d("Deep Link: %s", uri.getHost());
        switch (uri.getHost() != null ? uri.getHost() : "") {
            case URI_FEED:
                ExploreActivity.start(this, 0);
                break;
            case URI_DISCOVER:
                ExploreActivity.start(this, 1);
                break;
            case URI_SHOWS:
                displayShowPage(uri);
                break;
            case URI_VIDEOS:
                playSingleVideo(uri);
                break;
            case URI_PLAYLISTS:
                // Playlists open the same Explore start as feed.
                ExploreActivity.start(this, 0);
                break;
            default:
                processError("Unknown host for buzzfeed-video scheme", R.string.deep_link_error);
                break;
        }
    }

    /**
     * Displays the show detail page based the deep link uri.
     * @param uri  Uri whose path holds the target show ID
     */
    private void displayShowPage(Uri uri) {
        // The ID is the path without its leading slash, e.g. path "/123" gives "123"; an empty
        // path gives "".
        final String showId = uri.getPath().replaceFirst("^/", "");
        // An empty show ID does nothing: no error and no navigation.
        if (!TextUtils.isEmpty(showId)) {
            VideoProvider videoProvider = BFVideoProvider.getInstance(this);
            videoProvider.getShowById(showId, new VideoProvider.Callback<Show>() {
                @Override
                public void onDataRetrieved(Show show) {
                    // Explore is placed under the show detail page so Back goes to Explore.
                    Intent exploreIntent = ExploreActivity.getIntent(DeepLinkActivity.this, 0);
                    Intent showIntent = ShowDetailActivity.getIntent(DeepLinkActivity.this, show, false);
                    createBackStackAndStart(exploreIntent, showIntent);
                }

                @Override
                public void onError(Throwable error) {
                    processError("Unable to retrieve the video with ID =" + showId,
                            R.string.deep_link_error);
                }
            });
        }
    }

    private void playSingleVideo(Uri uri) {
        // Same path rule as shows: "/123" gives video ID "123".
        String videoId = uri.getPath().replaceFirst("^/", "");
        // An empty video ID is only logged, and no page is opened.
        if (TextUtils.isEmpty(videoId)) {
            Timber.d("Unable to play video. uri=" + uri.toString());
        } else {
            Intent exploreIntent = ExploreActivity.getIntent(this, 0);
            Intent playerIntent = StandalonePlayerActivity.getIntent(this, videoId);
            createBackStackAndStart(exploreIntent, playerIntent);
        }
    }

    /**
     * Starts the specified activities and creates a back stack
     * @param intents  Intents to start.
     */
    private void createBackStackAndStart(Intent ... intents) {
        TaskStackBuilder builder = TaskStackBuilder.create(this);
        // Parents declared for this activity in the manifest go on the stack first, then the
        // intents in the order given, with the last one on top.
        builder.addParentStack(this);
        for (Intent intent : intents) {
            builder.addNextIntent(intent);
        }
        builder.startActivities();
    }

    /**
     * Processes errors and logs them.
     * @param detailMessage  A detailed error message for the log.
     * @param friendlyStringRes  The String resource ID for a user friendly error message.
     */
    private void processError(String detailMessage, int friendlyStringRes) {
        // Every error shows a short toast, logs the detail, and falls back to Explore.
        Toast.makeText(this, friendlyStringRes, Toast.LENGTH_SHORT).show();
        Timber.e(detailMessage);
        ExploreActivity.start(this, 1);
    }
}
