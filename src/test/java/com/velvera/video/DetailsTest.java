/*
 * Checks the two details screens. A channel's details list its videos, a click on one opens that
 * video's details, and each overview action starts playback of the same video, with the second
 * also asking for the whole collection. A second test stops both screens before their background
 * row tasks can run and checks the rows still appear on return. A third deletes a channel from the
 * database and checks its video's details still show, with the overview row alone. Each test first
 * launches the app so the database and manager hold the server's data.
 */
package com.velvera.video;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.j256.ormlite.dao.Dao;
import com.velvera.library.database.model.Collection;
import com.velvera.library.database.model.CollectionVideo;
import com.velvera.video.view.BaseActivity;
import com.velvera.video.view.CollectionDetailsActivity;
import com.velvera.video.view.CollectionDetailsFragment;
import com.velvera.video.view.VideoDetailsActivity;
import com.velvera.video.view.VideoDetailsFragment;
import com.velvera.video.view.VideoPlaybackActivity;
import com.velvera.video.widget.CollectionVideoCardPresenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends TvTest {

    @Test
    public void theChannelDetailsListItsVideosAndTheVideoDetailsActionsPlay() throws Exception {
        launch();
        Activity channel = start(new Intent(RuntimeEnvironment.getApplication(), CollectionDetailsActivity.class)
                .putExtra(BaseActivity.EXTRA_COLLECTION_ID, "c1")).get();
        CollectionDetailsFragment channelDetails = (CollectionDetailsFragment) channel.getFragmentManager()
                .findFragmentByTag(CollectionDetailsFragment.TAG);
        // The rows are built by a background task, so the adapter stays null until its result is
        // posted to the main looper, which waitFor keeps running.
        waitFor(() -> channelDetails.getAdapter() != null);
        ListRow videos = (ListRow) channelDetails.getAdapter().get(1);
        assertEquals("Videos from Food", videos.getHeaderItem().getName());
        assertEquals(3, videos.getAdapter().size());

        // The card at index 1 of the Food row; its id is what the video details and every playback
        // intent below must carry.
        CollectionVideo pasta = (CollectionVideo) videos.getAdapter().get(1);
        // Unlike the browse click, this one is given a real card view holder, built from the
        // fragment's own view.
        channelDetails.getOnItemViewClickedListener().onItemClicked(new CollectionVideoCardPresenter()
                .onCreateViewHolder((ViewGroup) channelDetails.getView()), pasta, null, videos);
        Activity video = start(shadowOf(channel).getNextStartedActivity()).get();
        VideoDetailsFragment videoDetails = (VideoDetailsFragment) video.getFragmentManager()
                .findFragmentByTag(VideoDetailsFragment.TAG);
        waitFor(() -> videoDetails.getAdapter() != null);
        DetailsOverviewRow overview = (DetailsOverviewRow) videoDetails.getAdapter().get(0);
        assertEquals(pasta.getId(), ((CollectionVideo) overview.getItem()).getId());
        assertEquals("More from Food", ((ListRow) videoDetails.getAdapter().get(1)).getHeaderItem().getName());

        ObjectAdapter actions = overview.getActionsAdapter();
        DetailsOverviewRowPresenter presenter = (DetailsOverviewRowPresenter) videoDetails.getAdapter().getPresenter(overview);
        // getNextStartedActivity removes the intent it returns, so each pass checks the intent
        // started by that pass's action alone.
        for (int i = 0; i < actions.size(); i++) {
            presenter.getOnActionClickedListener().onActionClicked((Action) actions.get(i));
            Intent play = shadowOf(video).getNextStartedActivity();
            assertEquals(VideoPlaybackActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(pasta.getId(), play.getStringExtra(BaseActivity.EXTRA_COLLECTION_VIDEO_ID));
            // Only the action at index 1 sets the play-collection flag; index 0 plays the single
            // video.
            assertEquals(i == 1, play.getBooleanExtra(VideoPlaybackActivity.EXTRA_PLAY_COLLECTION, false));
        }
        assertEquals("PLAY", ((Action) actions.get(0)).getLabel1());
        assertEquals("COLLECTION", ((Action) actions.get(1)).getLabel2());
    }

    @Test
    public void detailsLeftBeforeTheirRowsAreBuiltShowThemOnReturn() throws Exception {
        launch();
        // With every task dropped, both screens reach stop with their adapters unset, so the
        // resume below must start the row work again.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // no row task runs before the screens stop
        ActivityController<?> channel = Robolectric.buildActivity(CollectionDetailsActivity.class,
                new Intent().putExtra(BaseActivity.EXTRA_COLLECTION_ID, "c1")).setup().pause().stop();
        ActivityController<?> video = Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent().putExtra(BaseActivity.EXTRA_COLLECTION_VIDEO_ID, "c1_1782")).setup().pause().stop();
        // Null restores the default executor, so the row tasks started on resume actually run.
        ShadowPausedAsyncTask.overrideExecutor(null);

        CollectionDetailsFragment channelDetails = (CollectionDetailsFragment) channel.restart().resume().get()
                .getFragmentManager().findFragmentByTag(CollectionDetailsFragment.TAG);
        VideoDetailsFragment videoDetails = (VideoDetailsFragment) video.restart().resume().get()
                .getFragmentManager().findFragmentByTag(VideoDetailsFragment.TAG);
        // Both screens end with the same two rows they get when their tasks run without delay.
        waitFor(() -> channelDetails.getAdapter() != null && videoDetails.getAdapter() != null);
        assertEquals(2, channelDetails.getAdapter().size());
        assertEquals(2, videoDetails.getAdapter().size());
    }

    @Test
    public void aVideoWhoseChannelIsGoneShowsItsDetailsWithoutRelatedVideos() throws Exception {
        launch();
        Dao<Collection, String> channels = BFVideoApp.getDatabaseHelper().getDao(Collection.class);
        // Only the channel row is deleted; its video c3_1789 is still looked up by id below.
        channels.deleteById("c3");
        Activity video = start(new Intent(RuntimeEnvironment.getApplication(), VideoDetailsActivity.class)
                .putExtra(BaseActivity.EXTRA_COLLECTION_VIDEO_ID, "c3_1789")).get();
        VideoDetailsFragment videoDetails = (VideoDetailsFragment) video.getFragmentManager()
                .findFragmentByTag(VideoDetailsFragment.TAG);
        waitFor(() -> videoDetails.getAdapter() != null);
        // A single row: the overview, since no related-videos row is built for a channel that is
        // gone.
        assertEquals(1, videoDetails.getAdapter().size());
        assertEquals("c3_1789", ((CollectionVideo) ((DetailsOverviewRow) videoDetails.getAdapter().get(0)).getItem()).getId());
    }
}
