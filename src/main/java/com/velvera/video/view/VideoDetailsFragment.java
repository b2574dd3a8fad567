/*
 * Shows the details screen for one collection video, with its poster, play actions and a row of
 * other videos from the same collection. onCreate resolves the video from the launching intent,
 * then starts a DetailRowBuilderTask. The task builds the overview row off the main thread and
 * then, on the main thread, assembles and sets the whole adapter. Clicking a related card replaces
 * mSelectedCollectionVideo and runs a new task, which rebuilds the page for that video. onResume
 * loads the collection cover into the window background through Picasso and a BackgroundManager
 * target after a short delay. onStop cancels the current task, and onStart reruns it if it never
 * set an adapter.
 */
package com.velvera.video.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.DisplayMetrics;
import android.util.Log;

import com.velvera.library.database.model.Collection;
import com.velvera.library.database.model.CollectionVideo;
import com.velvera.library.database.model.Video;
import com.velvera.video.R;
import com.velvera.video.data.BFVideoManager;
import com.velvera.video.utils.BFLog;

import com.velvera.video.utils.Utils;
import com.velvera.video.widget.CollectionVideoCardPresenter;
import com.velvera.video.widget.DetailsDescriptionPresenter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.List;

/**
 * A wrapper fragment for leanback details screens.
 * It shows a detailed view of video and its metadata plus related videos.
 */
@Deprecated
public class VideoDetailsFragment extends DetailsFragment {
    public static final String TAG = VideoDetailsFragment.class.getSimpleName();

    /**
     * The collection cover starts loading this many milliseconds after onResume.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 300; // in milliseconds
    /**
     * The poster size is in dp; the task converts it to pixels with Utils.convertDpToPixel before
     * resizing.
     */
    private static final int DETAIL_THUMB_WIDTH = 274;
    private static final int DETAIL_THUMB_HEIGHT = 274;

    /**
     * These action IDs are matched in VideoDetailsActionClickListener, and any other ID makes that
     * listener throw.
     */
    private static final int ACTION_PLAY = 1;
    private static final int ACTION_PLAY_COLLECTION = 2;
    private static final int ACTION_WATCH_WITH_CONTROLS = 3;

    /**
     * The video on screen. It is set by handleIntent, by each task's doInBackground and by
     * related-card clicks, and it is read by onResume, onPostExecute and the action listener.
     */
    private CollectionVideo mSelectedCollectionVideo;

    private Drawable mDefaultBackground;
    /**
     * Held in a field because Picasso keeps only weak references to targets, so a target held only
     * in a local variable could be collected before the image arrives.
     */
    private Target mBackgroundTarget;
    /**
     * Holds the screen size in pixels, so the background image can be resized to fill the display.
     */
    private DisplayMetrics mMetrics;
    /**
     * Only the most recently started task is referenced.
     */
    private DetailRowBuilderTask mDetailRowBuilderTask;

    /**
     * One presenter is reused across every rebuild; each onPostExecute resets its color, style and
     * action listener.
     */
    private DetailsOverviewRowPresenter mDorPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because the task started below and onResume both read
        // mSelectedCollectionVideo; it throws if no video can be found.
        handleIntent();

        mDorPresenter = new DetailsOverviewRowPresenter(new DetailsDescriptionPresenter());

        BackgroundManager backgroundManager = BackgroundManager.getInstance(getActivity());
        // Attaching to the activity window lets the background manager draw behind this fragment's
        // rows.
        backgroundManager.attach(getActivity().getWindow());
        mBackgroundTarget = new PicassoBackgroundManagerTarget(backgroundManager);

        // Picasso shows this drawable if the cover image fails to load.
        mDefaultBackground = getResources().getDrawable(R.drawable.default_background);
        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        // Trigger AsyncTask to load data
        mDetailRowBuilderTask = (DetailRowBuilderTask) new DetailRowBuilderTask()
                .execute(mSelectedCollectionVideo);

        // Hook up transition element.
        mDorPresenter.setSharedElementEnterTransition(getActivity(), "hero");

        // Handles clicks on the related-video cards that onPostExecute adds.
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            Collection collection = mSelectedCollectionVideo.getCollection();
            // A video with no collection, or a collection with no cover URL, leaves the background
            // unchanged.
            final String url = collection == null ? null : collection.getCoverPhotoUrl();
            if (url != null && !url.isEmpty()) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have gone within the delay.
                        if (getActivity() != null) {
                            updateBackground(url);
                        }
                    }
                }, BACKGROUND_UPDATE_DELAY);
            }
        }
    }

    /**
     * An explicit ID extra takes priority. Without one, only an intent whose action matches the
     * global_search string, ignoring case, is used, and the last path segment of its data URI is
     * taken as the ID. For example, a URI ending in the segment abc looks up ID abc.
     */
    private void handleIntent() {
        Intent intent = getActivity().getIntent();
        String cvId = intent.getStringExtra("EXTRA_COLLECTION_VIDEO_ID");
        if (cvId != null) {
            mSelectedCollectionVideo = BFVideoManager.getInstance()
                    .getCollectionVideo(cvId);
        } else {
            String intentAction = intent.getAction();
            String globalSearch = getString(R.string.global_search);
            // equalsIgnoreCase returns false for a null action, so an intent with neither an ID
            // extra nor an action falls through to the exception below.
            if (globalSearch.equalsIgnoreCase(intentAction)) {
                Uri intentData = intent.getData();
                BFLog.d(this, "action: " + intentAction + " intentData:" + intentData);
                String id = intentData.getLastPathSegment();
                mSelectedCollectionVideo = BFVideoManager.getInstance()
                        .getCollectionVideo(id);
            }
        }

        // An unknown ID or an unrecognised intent makes fragment creation fail here.
        if (mSelectedCollectionVideo == null) {
            throw new IllegalArgumentException("mSelectedCollectionVideo should not be null");
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // A task cancelled by onStop before it set the adapter is run again.
        if (mDetailRowBuilderTask.isCancelled() && getAdapter() == null) {
            mDetailRowBuilderTask = (DetailRowBuilderTask) new DetailRowBuilderTask()
                    .execute(mSelectedCollectionVideo);
        }
    }

    @Override
    public void onStop() {
        // Only the most recently started task is referenced, because a click on a related card
        // replaces it. Only that task is cancelled here; onStart runs it again if it had not
        // set the adapter.
        mDetailRowBuilderTask.cancel(true);
        super.onStop();
    }


    /**
     * continuous uses the four-argument factory with playCollection true, so the player queues the
     * rest of the collection. The other branch leaves EXTRA_PLAY_COLLECTION unset, which the
     * player reads as false. Both branches ask the player to finish on completion.
     */
    private void playVideo(CollectionVideo collectionVideo, boolean continuous) {
        if (continuous) {
            Intent intent = VideoPlaybackActivity.createIntent(getActivity(), collectionVideo.getId(), true, true);
            getActivity().startActivity(intent);
        } else {
            Intent intent = VideoPlaybackActivity.createIntent(getActivity(), collectionVideo.getId(), true);
            getActivity().startActivity(intent);
        }
    }


    protected void updateBackground(String path) {
        Log.d(TAG, "metrics" + mMetrics.toString());
        // The image is scaled to the full screen in pixels and delivered to mBackgroundTarget,
        // with the default background used on error.
        Picasso.with(getActivity()).load(path)
                .resize(mMetrics.widthPixels, mMetrics.heightPixels)
                .error(mDefaultBackground)
                .into(mBackgroundTarget);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is only logged.
        BFLog.d("RequestCode =" + requestCode + " ; resultCode =" + resultCode + " ; data " + data);
    }


    /**
     * Loads the poster in doInBackground, then builds the adapter on the main thread in
     * onPostExecute.
     */
    private class DetailRowBuilderTask extends AsyncTask<CollectionVideo, Integer, DetailsOverviewRow> {
        @Override
        protected DetailsOverviewRow doInBackground(CollectionVideo... collectionVideos) {
            // Each execute call passes exactly one video, which is stored back into the shared
            // field.
            mSelectedCollectionVideo = collectionVideos[0];
            DetailsOverviewRow row = new DetailsOverviewRow(mSelectedCollectionVideo);
            Video selectedVideo = mSelectedCollectionVideo.getVideo();
            try {
                // Picasso's get() loads synchronously, which is why this runs in doInBackground.
                // The poster is center-cropped to 274 by 274 dp, converted to pixels.
                Bitmap poster = Picasso.with(getActivity()).load(selectedVideo.getThumbnailUrl())
                        .resize(Utils.convertDpToPixel(getActivity().getApplicationContext(), DETAIL_THUMB_WIDTH),
                                Utils.convertDpToPixel(getActivity().getApplicationContext(), DETAIL_THUMB_HEIGHT))
                        .centerCrop().get();

                row.setImageBitmap(getActivity(), poster);
            } catch (IOException e) {
            }

            // The single-video play action is always present.
            row.addAction(new Action(ACTION_PLAY, "PLAY"));

            // Videos whose source is vine get no collection action, matching the player, which
            // leaves vine videos out of its queue.
            if (!mSelectedCollectionVideo.getVideo().getSource().equals("vine")) {
                row.addAction(new Action(ACTION_PLAY_COLLECTION, "PLAY", "COLLECTION"));
            }
            return row;
        }

        @Override
        protected void onPostExecute(DetailsOverviewRow detailRow) {
            // The selector picks a presenter by row class: mDorPresenter for the overview row and
            // a ListRowPresenter for the related row.
            ClassPresenterSelector ps = new ClassPresenterSelector();
            Collection selectedCollection = mSelectedCollectionVideo.getCollection();
            // Set detail background and style.
            if (selectedCollection != null) {
                // The collection supplies the detail background color; without a collection, the
                // color resource is used instead.
                int color = selectedCollection.parseColor();
                BFLog.d(this, "Color " + color);
                mDorPresenter.setBackgroundColor(color);
            } else {
                BFLog.d(this, "Collection is null ");
                mDorPresenter.setBackgroundColor(getResources().getColor(R.color.detail_background));
            }

            mDorPresenter.setStyleLarge(true);

            mDorPresenter.setOnActionClickedListener(new VideoDetailsActionClickListener());

            ps.addClassPresenter(DetailsOverviewRow.class, mDorPresenter);
            ps.addClassPresenter(ListRow.class, new ListRowPresenter());
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(ps);
            adapter.add(detailRow);

            Video selectedVideo = mSelectedCollectionVideo.getVideo();
            // Get related videos for the selected videos; a video with no collection has none.
            List<CollectionVideo> collectionVideos = selectedCollection == null ? null
                    : BFVideoManager.getInstance().getCollectionVideosForCollection(selectedCollection.getId());
            // A null or empty list adds no related row, so the page then has only the overview
            // row.
            if (collectionVideos != null && collectionVideos.size() > 0) {
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CollectionVideoCardPresenter());
                for (CollectionVideo cv : collectionVideos) {
                    // Don't add currently selected video to the related list;
                    if (!cv.getVideo().getId().equals(selectedVideo.getId())) {
                        listRowAdapter.add(cv);
                    }
                }

                // The header shows the collection title. This line is reached only when
                // selectedCollection is non-null, because a null collection makes collectionVideos
                // null.
                HeaderItem header = new HeaderItem(0, "More from " + selectedCollection.getTitle());
                adapter.add(new ListRow(header, listRowAdapter));
            }

            // Replaces any previous adapter, so each new task rebuilds the entire page.
            setAdapter(adapter);

        }
    }

    private final class VideoDetailsActionClickListener implements OnActionClickedListener {
        @Override
        public void onActionClicked(Action action) {
            // Action IDs are stored as longs; the small constants above fit in an int.
            int id = (int) action.getId();
            BFLog.d(this, "Action pressed with id=" + id);
            switch (id) {
                case ACTION_PLAY:
                    playVideo(mSelectedCollectionVideo, false);
                    break;
                case ACTION_PLAY_COLLECTION:
                    playVideo(mSelectedCollectionVideo, true);
                    break;
                // Opens the player with auto start.
                case ACTION_WATCH_WITH_CONTROLS: {
                    // Builds the intent directly, using the same video-ID key as
                    // VideoPlaybackActivity.createIntent plus an auto-start extra.
                    Intent intent = new Intent(getActivity(), VideoPlaybackActivity.class);
                    intent.putExtra("EXTRA_COLLECTION_VIDEO_ID", mSelectedCollectionVideo.getId());
                    intent.putExtra("EXTRA_SHOULD_AUTO_START", true);
                    startActivity(intent);
                }
                break;
                default:
                    throw new IllegalArgumentException("Invalid action with id " + id);
            }

        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            BFLog.logCurrentMethod(this);
            // Other item types are ignored. The previous task is not cancelled here; only the
            // field now points at the new one.
            if (item instanceof CollectionVideo) {
                mSelectedCollectionVideo = (CollectionVideo) item;
                mDetailRowBuilderTask = (DetailRowBuilderTask) new DetailRowBuilderTask()
                        .execute(mSelectedCollectionVideo);
            }

        }
    }
}
