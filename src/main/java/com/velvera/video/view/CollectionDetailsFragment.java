/*
 * Details screen for one collection. The collection id comes from the activity's intent and the
 * collection is looked up in the video manager. An AsyncTask builds a details row with the cover
 * image and a follow action, then adds a row of the collection's video cards. After each resume,
 * the cover photo is loaded, resized to the display, as the window background after a short delay.
 * Clicking a video card opens VideoDetailsActivity with a shared-element transition. The task is
 * cancelled in onStop and started again in onStart if it never set the adapter.
 */
package com.velvera.video.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.velvera.library.database.model.Collection;
import com.velvera.library.database.model.CollectionVideo;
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

@Deprecated
public class CollectionDetailsFragment extends DetailsFragment {

    /**
     * Used by the hosting activity to find an existing instance before adding a new one.
     */
    public static final String TAG = CollectionDetailsFragment.class.getSimpleName();

    /**
     * Id given to the follow action and matched in the action click listener.
     */
    private static final int ACTION_FOLLOW = 1;
    /**
     * Milliseconds to wait after resume before loading the background image.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 300;

    /**
     * Thumbnail size in dp, converted to pixels before the cover image is resized.
     */
    private static final int DETAIL_THUMB_WIDTH = 274;
    private static final int DETAIL_THUMB_HEIGHT = 274;

    /**
     * Set by handleIntent, and set again in the task's background step to the collection it was
     * started with.
     */
    private Collection mSelectedCollection;
    private DetailsOverviewRowPresenter mDorPresenter;
    /**
     * Cancelled in onStop and replaced in onStart, so it always refers to the latest task run.
     */
    private DetailRowBuilderTask mDetailRowBuilderTask;
    private Drawable mDefaultBackground;
    private Target mBackgroundTarget;
    /**
     * Display size in pixels, filled in onCreate and used as the background image size.
     */
    private DisplayMetrics mMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so that a missing collection throws before any presenter, background or task
        // is set up.
        handleIntent();

        mDorPresenter = new DetailsOverviewRowPresenter(new DetailsDescriptionPresenter());

        BackgroundManager backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());
        mBackgroundTarget = new PicassoBackgroundManagerTarget(backgroundManager);
        mDefaultBackground = getResources().getDrawable(R.drawable.default_background);

        mMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        // The presenter and metrics above must already exist, because the task's onPostExecute
        // uses the presenter.
        mDetailRowBuilderTask = (DetailRowBuilderTask) new DetailRowBuilderTask()
                .execute(mSelectedCollection);

        // "hero" matches BaseActivity.SHARED_ELEMENT_NAME, so the entering transition pairs with
        // the image passed by the screen that opened this one.
        mDorPresenter.setSharedElementEnterTransition(getActivity(), "hero");
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // populate background
        if (getView() != null) {
            // use this delay to time how long the animation takes
            final String url = mSelectedCollection.getCoverPhotoUrl();
            // A null or empty cover URL skips the background load altogether.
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
     * Throws IllegalArgumentException when the intent has no collection id or the manager returns
     * no collection for it, which aborts onCreate.
     */
    private void handleIntent() {
        String cId = getActivity().getIntent().getStringExtra(BaseActivity.EXTRA_COLLECTION_ID);

        if (cId != null) {
            //fetch the collection object
            mSelectedCollection = BFVideoManager.getInstance().getCollection(cId);
        }

        if (mSelectedCollection == null) {
            throw new IllegalArgumentException("mSelectedCollection should not be null");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A task cancelled by onStop before it set the adapter is run again.
        if (mDetailRowBuilderTask.isCancelled() && getAdapter() == null) {
            mDetailRowBuilderTask = (DetailRowBuilderTask) new DetailRowBuilderTask()
                    .execute(mSelectedCollection);
        }
    }

    @Override
    public void onStop() {
        // A cancelled task skips onPostExecute, so no adapter is set from it after the screen
        // stops; onStart then runs it again.
        mDetailRowBuilderTask.cancel(true);
        super.onStop();
    }

    /**
     * updates the background
     *
     * @param path Path to background image
     */
    protected void updateBackground(String path) {
        Log.d(TAG, "metrics" + mMetrics.toString());
        // On a failed load, Picasso shows the default background drawable through the same
        // BackgroundManager target.
        Picasso.with(getActivity())
                .load(path)
                .resize(mMetrics.widthPixels, mMetrics.heightPixels)
                .error(mDefaultBackground)
                .into(mBackgroundTarget);
    }

    /**
     * Reacts only to CollectionVideo items. It assumes the clicked item's view is an
     * ImageCardView, whose main image becomes the shared element.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            BFLog.logCurrentMethod(this);

            if (item instanceof CollectionVideo) {
                CollectionVideo cv = (CollectionVideo) item;

                Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                intent.putExtra(BaseActivity.EXTRA_COLLECTION_VIDEO_ID, cv.getId());

                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        BaseActivity.SHARED_ELEMENT_NAME).toBundle();
                getActivity().startActivity(intent, bundle);
            }
        }
    }

    /**
     * The action id is narrowed from long to int. ACTION_FOLLOW shows a toast, and any other id
     * throws IllegalArgumentException.
     */
    private final class CollectionsDetailsActionClickListener implements OnActionClickedListener {
        @Override
        public void onActionClicked(Action action) {
            int id = (int) action.getId();
            BFLog.d(this, "Action pressed with id=" + id);
            switch (id) {
                case ACTION_FOLLOW:
                    Utils.showToast(getActivity(), "Not implemented yet");
                    break;
                default:
                    throw new IllegalArgumentException("Invalid action with id " + id);
            }
        }
    }

    /**
     * Runs on a background thread because Picasso's get() blocks until the cover image loads.
     */
    private class DetailRowBuilderTask extends AsyncTask<Collection, Integer, DetailsOverviewRow> {
        @Override
        protected DetailsOverviewRow doInBackground(Collection... collection) {
            mSelectedCollection = collection[0];
            DetailsOverviewRow row = new DetailsOverviewRow(mSelectedCollection);

            //set the thumbnail for the collection row
            if (mSelectedCollection.getCoverPhotoUrl() != null &&
                    !mSelectedCollection.getCoverPhotoUrl().isEmpty()) {
                Bitmap poster = null;
                try {
                    // The 274 dp thumbnail size is converted to pixels for the current screen, and
                    // the image is center-cropped to fill it.
                    poster = Picasso.with(getActivity())
                            .load(mSelectedCollection.getCoverPhotoUrl())
                            .resize(
                                    Utils.convertDpToPixel(getActivity().getApplicationContext(),
                                            DETAIL_THUMB_WIDTH),
                                    Utils.convertDpToPixel(getActivity().getApplicationContext(),
                                            DETAIL_THUMB_HEIGHT))
                            .centerCrop()
                            .get();
                    // On an IOException this call is skipped, and the row is returned without an
                    // image.
                    row.setImageBitmap(getActivity(), poster);
                } catch (IOException e) {
                }
            }

            //add actions
            String actionTitle = mSelectedCollection.isFollowing() ? "Unfollow" : "Follow";
            row.addAction(new Action(ACTION_FOLLOW, actionTitle));

            return row;
        }

        @Override
        protected void onPostExecute(DetailsOverviewRow detailRow) {
            ClassPresenterSelector ps = new ClassPresenterSelector();
            // The collection's own colour becomes the details row background.
            int color = mSelectedCollection.parseColor();
            BFLog.d(this, "Color " + color);
            mDorPresenter.setBackgroundColor(color);
            // Set detail background and style.
            mDorPresenter.setStyleLarge(true);
            mDorPresenter.setOnActionClickedListener(new CollectionsDetailsActionClickListener());
            ps.addClassPresenter(DetailsOverviewRow.class, mDorPresenter);
            ps.addClassPresenter(ListRow.class, new ListRowPresenter());

            ArrayObjectAdapter adapter = new ArrayObjectAdapter(ps);
            adapter.add(detailRow);

            List<CollectionVideo> collectionVideos = BFVideoManager.getInstance()
                    .getCollectionVideosForCollection(mSelectedCollection.getId());

            // The video row is added only when the collection has at least one video, so an empty
            // collection shows just the details row.
            if (collectionVideos != null && collectionVideos.size() > 0) {
                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(
                        new CollectionVideoCardPresenter());

                //add video cards
                for (CollectionVideo cv : collectionVideos) {
                    listRowAdapter.add(cv);
                }

                HeaderItem header = new HeaderItem(0, "Videos from "
                        + mSelectedCollection.getTitle());
                adapter.add(new ListRow(header, listRowAdapter));
            }

            setAdapter(adapter);
        }
    }
}
