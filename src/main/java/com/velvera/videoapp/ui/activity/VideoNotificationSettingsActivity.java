/*
 * Shows the up arrow and, only on first creation, places the per-show notification settings
 * fragment as the whole content. After recreation the fragment manager restores the existing
 * fragment, so no second copy is added.
 */
package com.velvera.videoapp.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velvera.videoapp.ui.fragment.VideoNotificationSettingsFragment;

/**
 * Hosts the per-show notification settings. Up returns to the settings screen (manifest parent).
 */
public class VideoNotificationSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, VideoNotificationSettingsFragment.newInstance())
                    .commit();
        }
    }
}
