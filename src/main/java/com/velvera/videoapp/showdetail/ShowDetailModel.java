/*
 * Loads paged detail data for one show id through the shared VideoProvider. Every request carries
 * REQUEST_TAG, so onCancelLoad can cancel by tag. An empty id is reported as an error instead of
 * being requested.
 */
package com.velvera.videoapp.showdetail;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.velvera.videoapp.data.AbstractFeedModel;
import com.velvera.videoapp.data.VideoProvider;
import com.velvera.videoapp.data.model.ShowDetailPage;

public class ShowDetailModel extends AbstractFeedModel<ShowDetailPage> {
    private static final String REQUEST_TAG = "SHOW_DETAIL_PAGE_REQUEST_TAG";
    private String mShowId;
    private VideoProvider mProvider;
    /**
     * new Handler() binds to the looper of the constructing thread, so the model must be built on
     * a thread with a looper.
     */
    private Handler mHandler = new Handler();

    public ShowDetailModel(String showId, Context context) {
        mProvider = VideoProvider.getInstance(context);
        mShowId = showId;
    }

    @Override
    protected void onLoad(int page, VideoProvider.Callback<ShowDetailPage> callback) {
        if (TextUtils.isEmpty(mShowId)) {
            // Report the error asynchronously through onError
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onError(new NullPointerException("Show id is null or empty."));
                }
            });
        } else {
            mProvider.getShowDetailPage(mShowId, page, REQUEST_TAG, callback);
        }
    }

    @Override
    protected void onCancelLoad() {
        mProvider.cancel(REQUEST_TAG);
    }

}
