/*
 * Hosts VideoDetailsFragment in the fragment-container layout, adding it only when no fragment
 * with its tag is already present.
 */
package com.velvera.video.view;

import android.os.Bundle;

import com.velvera.video.R;

@Deprecated
public class VideoDetailsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // On recreation the fragment manager restores the tagged fragment, so skipping this keeps
        // its state rather than replacing it.
        if (getFragmentManager().findFragmentByTag(VideoDetailsFragment.TAG) == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new VideoDetailsFragment(),
                            VideoDetailsFragment.TAG)
                    .commit();
        }
    }

}
