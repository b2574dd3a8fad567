/*
 * Leanback BrowseFragment base that logs the create, start, resume, pause, stop, destroy and
 * low-memory callbacks through BFLog, for browse screens to extend.
 */
package com.velvera.video.view;

import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;

import com.velvera.video.utils.BFLog;

public class BaseBrowseFragment extends BrowseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super runs first so the framework finishes its work before the log line is written;
        // every override below keeps this order.
        super.onCreate(savedInstanceState);
        BFLog.logCurrentMethod(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BFLog.logCurrentMethod(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        BFLog.logCurrentMethod(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BFLog.logCurrentMethod(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BFLog.logCurrentMethod(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BFLog.logCurrentMethod(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        BFLog.logCurrentMethod(this);
    }
}
