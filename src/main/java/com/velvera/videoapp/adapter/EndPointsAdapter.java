/*
 * Backs a spinner that lists a fixed set of named API endpoints and maps between spinner positions
 * and endpoint URLs. Positions follow the declaration order of the EndPoint constants, so
 * getCount, getItem and getEndPointForPosition all index the same values() array. The spinner
 * shows display names, while callers store and look up URLs.
 */
package com.velvera.videoapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import timber.log.Timber;

public class EndPointsAdapter extends BindableAdapter<String> {
	private enum EndPoint {
		PRODUCTION("PRODUCTION", "https://api.example/v1/"),
		STAGE("STAGE", "https://stage-api.example/v1/"),
		QA("QA", "https://qa-api.example/v1/");

		private final String display;
		private final String url;

		EndPoint(String display, String url) {
			this.display = display;
			this.url = url;
		}
	}

	/**
	 * Linear search by exact string match; an unknown or null URL falls back to position 0, the
	 * first constant, instead of failing.
	 */
	public int getPositionForEndPoint(String url) {
		EndPoint[] endPoints = EndPoint.values();
		for (int i = 0; i < endPoints.length; ++i) {
			if (endPoints[i].url.equals(url)) {
				return i;
			}
		}
		Timber.e("Could not find position for url " + url + " defaulting to position 0.");
		return 0;
	}

	public EndPointsAdapter(Context context) {
		super(context);
	}

	/**
	 * The position must lie in 0 to getCount() - 1, or the values() index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getEndPointForPosition(int pos) {
		return EndPoint.values()[pos].url;
	}

	@Override
	public int getCount() {
		return EndPoint.values().length;
	}

	@Override
	public String getItem(int position) {
		return EndPoint.values()[position].display;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup container) {
		return inflater.inflate(android.R.layout.simple_spinner_item, container, false);
	}

	@Override
	public void bindView(String item, int position, View view) {
		TextView textView = ButterKnife.findById(view, android.R.id.text1);
		textView.setText(item);
	}

	@Override
	public View newDropDownView(LayoutInflater inflater, int position, ViewGroup container) {
		return inflater.inflate(android.R.layout.simple_spinner_dropdown_item, container, false);
	}
}
