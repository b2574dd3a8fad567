/*
 * Base activity for the app's screens that logs each lifecycle and memory callback through BFLog
 * after the framework's own handling. It also holds the intent-extra keys and the shared-element
 * transition name that screens use when they open one another.
 */
package com.velvera.video.view;

import android.app.Activity;

import com.velvera.video.utils.BFLog;

public class BaseActivity extends Activity {

    // intent extra names
    public static final String EXTRA_COLLECTION_ID = "EXTRA_COLLECTION_ID";
    public static final String EXTRA_SHOULD_AUTO_START = "EXTRA_SHOULD_AUTO_START";
    /**
     * Set by the recommendation service and by the collection details screen to name the
     * collection video to open.
     */
    public static final String EXTRA_COLLECTION_VIDEO_ID = "EXTRA_COLLECTION_VIDEO_ID";

    /**
     * Transition name passed with the card image when the collection details screen opens a video.
     */
    public static final String SHARED_ELEMENT_NAME = "hero";

    @Override
    protected void onStart() {
        super.onStart();
        BFLog.logCurrentMethod(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BFLog.logCurrentMethod(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        BFLog.logCurrentMethod(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        BFLog.logCurrentMethod(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BFLog.logCurrentMethod(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BFLog.logCurrentMethod(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BFLog.logCurrentMethod(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BFLog.logCurrentMethod(this);

    }

    /**
     * Logs the trim level as text, such as "Level 20", instead of the method name the other
     * callbacks log.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        String status = "Level " + level;
        BFLog.d(this, status);
    }
}
