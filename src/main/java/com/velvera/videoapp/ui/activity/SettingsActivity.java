package com.velvera.videoapp.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velvera.videoapp.ui.fragment.SettingsFragment;

/**
 * The settings screen, opened from the Explore screen's options menu. Up returns to Explore
 * (manifest parent).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
