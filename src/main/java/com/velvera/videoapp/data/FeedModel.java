/*
 * Loads feed pages through the shared VideoProvider, tagging every request with one fixed tag so
 * that onCancelLoad can cancel requests by that tag.
 */
package com.velvera.videoapp.data;

import android.content.Context;

import com.velvera.videoapp.data.model.FeedPage;

public class FeedModel extends AbstractFeedModel<FeedPage>
{
    private static final String REQUEST_TAG = "FEED_PAGE_REQUEST_TAG";

    private VideoProvider mProvider;

    public FeedModel(Context context)
    {
        mProvider = VideoProvider.getInstance(context);
    }

    @Override
    protected void onLoad(int page, VideoProvider.Callback<FeedPage> callback)
    {
        mProvider.getFeedPage(page, REQUEST_TAG, callback);
    }

    @Override
    protected void onCancelLoad()
    {
        mProvider.cancel(REQUEST_TAG);
    }
}
