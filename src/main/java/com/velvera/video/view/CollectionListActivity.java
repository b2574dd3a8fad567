/*
 * Home list screen that hosts CollectionListFragment in the shared container layout, adding it
 * only when none exists under its tag. The search key opens the search screen.
 */
package com.velvera.video.view;

import android.content.Intent;
import android.os.Bundle;

import com.velvera.video.R;

public class CollectionListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        if (getFragmentManager().findFragmentByTag(CollectionListFragment.TAG) == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new CollectionListFragment(),
                            CollectionListFragment.TAG)
                    .commit();
        }
    }

    /**
     * Opens SearchActivity and returns true to report that the search request was handled.
     */
    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, SearchActivity.class));
        return true;
    }

}
