/*
 * Sets up process-wide services at startup and keeps the video cache fresh while an activity is in
 * the foreground. onCreate installs crash reporting, the shared database helper and a static weak
 * app reference, then restores the last refresh time. It also registers a cache observer and
 * activity callbacks, runs the upgrade step and finally checks the cache. Refreshes come from
 * startup, from each activity start, and from a handler message that re-posts itself every
 * interval while an activity is started. A successful update records and persists the refresh time
 * that the staleness check reads.
 */
package com.velvera.video;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.velvera.library.database.BFDatabaseHelper;
import com.velvera.video.Constants.SharedPreferenceKey;
import com.velvera.video.data.BFVideoManager;
import com.velvera.video.utils.BFLog;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;

public class BFVideoApp extends Application {


    /**
     * 15 × 60 × 1000 = 900000 ms; used both as the staleness threshold and as the delay between
     * scheduled refreshes.
     */
    private static final int REFRESH_INTERVAL = 60 * 1000 * 15; // 15 minutes or 900000ms
    private static final int MESSAGE_REFRESH_ID = 1;
    
    private static BFDatabaseHelper mDatabaseHelper;
    private static WeakReference<BFVideoApp> mCurrentAppReference;


    private WeakReference<Activity> mCurrentActivityReference;
    /**
     * Created with the object, so it posts to the looper of the thread that constructs the app.
     */
    private BFHandler mHandler = new BFHandler();
    /**
     * Kept in a field so the app holds a reference to the observer it registers.
     */
    private BFVideoManager.Observer mVideoManagerObserver;
    
    private BFTracker mTracker;
    
    private long mLastRefreshTimestamp = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        
        BFLog.logCurrentMethod(this);
        
        mCurrentAppReference = new WeakReference<>(this);
        
        mDatabaseHelper = new BFDatabaseHelper(this);

        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences preferences = getSharedPrefs();
            
        mLastRefreshTimestamp = preferences.getLong(SharedPreferenceKey.REFRESH_TIMESTAMP, 0);

        mVideoManagerObserver = new VideoManagerObserver();
        BFVideoManager.getInstance().addWeakObserver(mVideoManagerObserver);
        
        registerActivityLifecycleCallbacks(new BFActivityLifecycleCallbacks());
        
        // Reads 0 on a fresh install or when no version was stored, which sends the app through
        // the upgrade step with the cache cleared; once the current code is stored, later launches
        // skip it.
        int lastVersionCode = preferences.getInt(SharedPreferenceKey.CURRENT_VERSION_CODE, 0);
        
        if (lastVersionCode < BuildConfig.VERSION_CODE) {
            onUpgrade(lastVersionCode, BuildConfig.VERSION_CODE);
        }
        
        // Runs after the upgrade step so a cache cleared there is already cleared when the cache
        // state is checked.
        ensureCacheInitialized();
    }
    
    private void onUpgrade(int oldVersionCode, int newVersionCode) {
        BFLog.d(this, "upgrading from " + oldVersionCode + " to " + newVersionCode);
        
        switch (oldVersionCode) {
            case 0:
                // clear the cache when no previous version was recorded
                BFVideoManager.getInstance().clearCache();
                break;
            default:
                break;
        }
        
        SharedPreferences preferences = getSharedPrefs();
        preferences.edit().putInt(SharedPreferenceKey.CURRENT_VERSION_CODE, newVersionCode).apply();
    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();

        BFLog.logCurrentMethod(this);
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        
        BFLog.logCurrentMethod(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        BFLog.d(this, "onTrimMemory level=" + level);
    }
    
    /**
     * Refreshes when the cache is neither updated nor updating; otherwise it refreshes only if no
     * update is running and now exceeds the last refresh time plus 900000 ms. The periodic message
     * is queued only when none is pending, so repeated activity starts do not stack refresh
     * chains.
     */
    private void ensureCacheInitialized() {
        if (!BFVideoManager.getInstance().isCacheUpdated() && !BFVideoManager.getInstance().isUpdatingCache()) {
            BFVideoManager.getInstance().refreshCache();
            
        } else {
            // Check for staleness
            long now = System.currentTimeMillis();
            boolean isUpdating = BFVideoManager.getInstance().getState() == BFVideoManager.State.UPDATING;
            
            if (!isUpdating && now > mLastRefreshTimestamp + REFRESH_INTERVAL) {
                BFVideoManager.getInstance().refreshCache();
                
            }
        }
        
        if (!mHandler.hasMessages(MESSAGE_REFRESH_ID)) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_ID, REFRESH_INTERVAL);
        }
    }
    
    /**
     * Persists to the same default preferences that onCreate reads, so the staleness check
     * survives process restarts; apply updates memory at once and writes to disk in the
     * background.
     */
    private void updateRefreshTimestamp() {
        mLastRefreshTimestamp = System.currentTimeMillis();
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(SharedPreferenceKey.REFRESH_TIMESTAMP, mLastRefreshTimestamp);
        editor.apply();
    }
    
    private boolean hasActiveActivity() {
        return mCurrentActivityReference != null && mCurrentActivityReference.get() != null;
    }
    
    /**
     * Returns null before onCreate has run or once the weak reference is cleared.
     */
    public static BFVideoApp getApp() {
        BFVideoApp app = null;
        
        if (mCurrentAppReference != null) {
            app = mCurrentAppReference.get();
        }
        
        return app;
    }

    public static synchronized BFDatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }
    
    public static BFTracker getTrackerInstance() {
        BFTracker tracker = null;
        
        if (mCurrentAppReference != null) {
            tracker = mCurrentAppReference.get().getTracker();
        }
        
        return tracker;
    }
    
    /**
     * Lazily creates a single tracker; synchronized so concurrent first calls do not build two.
     */
    public synchronized BFTracker getTracker() {
        if (mTracker == null) {
            mTracker = new BFTracker(this);
        }
        
        return mTracker;
    }
    
    public SharedPreferences getSharedPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
    
    private class VideoManagerObserver extends BFVideoManager.ObserverAdapter {

        @Override
        public void onUpdateCacheCompleted(boolean updated, String message) {
            if (updated) {
                updateRefreshTimestamp();
                
                BFLog.logCurrentMethod(this);
            }
        }
    }
    
    private class BFActivityLifecycleCallbacks extends com.velvera.video.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            mCurrentActivityReference = new WeakReference<>(activity);
            
            ensureCacheInitialized();
        }

        /**
         * Clears the reference only if the stopped activity is the one last started, since during
         * a switch the new activity starts before the old one stops and must stay recorded.
         */
        @Override
        public void onActivityStopped(Activity activity) {
            if (mCurrentActivityReference != null) {
                Activity currentActivity = mCurrentActivityReference.get();
                
                if (currentActivity == activity) {
                    mCurrentActivityReference = null;
                }
            }
        }
    }
    
    private class BFHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH_ID:
                    // With no started activity the message is not re-posted, ending the chain
                    // until the next activity start queues it again through
                    // ensureCacheInitialized.
                    if (hasActiveActivity()) {
                        BFVideoManager.getInstance().refreshCache();
                        
                        sendEmptyMessageDelayed(MESSAGE_REFRESH_ID, REFRESH_INTERVAL);
                    }
                    break;
                default:
                    BFLog.d("Could not resolve Message.what=" + msg.what);
                    break;
            }
        }
    }

}
