/*
 * Wraps the leanback error screen with a log line on creation, a setter for fixed dismissable
 * content, and a builder. The builder collects optional content and applies it to a new fragment
 * in one call. Its setters return the builder for chaining, and build copies every field, so any
 * field never set is passed on as null or false.
 */
package com.velvera.video.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.velvera.video.R;
import com.velvera.video.utils.BFLog;

/**
 * Leanback error screen with a builder for its content.
 */
public class ErrorFragment extends androidx.leanback.app.ErrorFragment {
	public static final String TAG = ErrorFragment.class.getSimpleName();

	private static final boolean TRANSLUCENT = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		BFLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fills in fixed image, message and button text; the button removes this fragment with a plain
	 * transaction, without popping any back stack entry.
	 */
	void setErrorContent() {
		setImageDrawable(getResources().getDrawable(R.drawable.lb_ic_sad_cloud));
		setMessage(getResources().getString(R.string.error_fragment_message));
		setDefaultBackground(TRANSLUCENT);

		setButtonText(getResources().getString(R.string.dismiss_error));
		setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getFragmentManager().beginTransaction().remove(ErrorFragment.this).commit();
			}
		});
	}

	public static ErrorFragment newInstance() {
		return new ErrorFragment();
	}

	public Builder builder() {
		return new Builder();
	}

	/**
	 * Reusable: each build makes a new fragment from the current field values, so one builder can
	 * produce several identical screens.
	 */
	public static class Builder {
		private Drawable backgroundDrawable;
		private Drawable badgeDrawable;
		private View.OnClickListener onClickListener;
		private String buttonText;
		private boolean translucent;
		private Drawable imageDrawable;
		private CharSequence message;
		private String title;

		public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
			this.backgroundDrawable = backgroundDrawable;
			return this;
		}

		public Builder setBadgeDrawable(Drawable badgeDrawable) {
			this.badgeDrawable = badgeDrawable;
			return this;
		}

		public Builder setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
			return this;
		}

		public Builder setButtonText(String buttonText) {
			this.buttonText = buttonText;
			return this;
		}

		public Builder setTranslucent(boolean translucent) {
			this.translucent = translucent;
			return this;
		}

		public Builder setImageDrawable(Drawable imageDrawable) {
			this.imageDrawable = imageDrawable;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public ErrorFragment build() {
			final ErrorFragment fragment = ErrorFragment.newInstance();
			fragment.setBackgroundDrawable(backgroundDrawable);
			fragment.setBadgeDrawable(badgeDrawable);
			fragment.setButtonClickListener(onClickListener);
			fragment.setButtonText(buttonText);
			// Picks the leanback default background style; it stays false unless
			// setTranslucent(true) was called.
			fragment.setDefaultBackground(translucent);
			fragment.setImageDrawable(imageDrawable);
			fragment.setMessage(message);
			fragment.setTitle(title);
			return fragment;
		}
	}
}
