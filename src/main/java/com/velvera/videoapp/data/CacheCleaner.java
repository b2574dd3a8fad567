/*
 * Clears the VideoProvider cache at most once per hour, checked only when an activity is created
 * while the app is flagged as backgrounded. The foreground and background callbacks only flip that
 * flag, and the first check only records a start time.
 */
package com.velvera.videoapp.data;

import android.app.Activity;
import android.os.Bundle;

import com.velvera.videoapp.application.ApplicationStateCallbacks;

public class CacheCleaner extends ApplicationStateCallbacks
{
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private final static long CACHE_EXPIRATION_INTERVAL = 60 * 60 * 1000;

    private long mLastCacheClear = -1;
    /**
     * Starts true, so the first activity created runs the check.
     */
    private boolean mIsBackgrounded = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        if (mIsBackgrounded)
        {
            clearCacheIfNeeded(activity);
        }
        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onApplicationEnterForeground()
    {
        mIsBackgrounded = false;
    }

    @Override
    public void onApplicationEnterBackground()
    {
        mIsBackgrounded = true;
    }

    private void clearCacheIfNeeded(Activity activity)
    {
        // -1 means no check has run yet, so the first check starts the clock and clears nothing.
        if (mLastCacheClear == -1)
        {
            mLastCacheClear = System.currentTimeMillis();
        }
        else if (System.currentTimeMillis() - mLastCacheClear >= CACHE_EXPIRATION_INTERVAL)
        {
            VideoProvider.getInstance(activity).clearCache();
            mLastCacheClear = System.currentTimeMillis();
        }
    }
}
