/*
 * Hosts the collection video grid fragment in a container layout, adding it only when no fragment
 * with its tag exists, so recreation keeps the restored one instead of a duplicate.
 */
package com.velvera.video.view;

import android.os.Bundle;

import com.velvera.video.R;

public class CollectionVideoGridActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fragment_container);

		if (getFragmentManager().findFragmentByTag(CollectionVideoGridFragment.TAG) == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.container, new CollectionVideoGridFragment(), CollectionVideoGridFragment.TAG)
					.commit();
		}
	}
}
