package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velvera.videoapp.R;

import timber.log.Timber;

/**
 * A view to show error messages to the user.
 * <p>
 * Has a message displayed and an optional "Action" that shows up as a button.
 * </p>
 */
public final class PlayerErrorView extends FrameLayout {

    /**
     * Fade-in duration in milliseconds for show().
     */
    private static final int ANIMATION_DURATION = 350;
    private TextView mMessageTextView;
    private CardView mButton;
    private TextView mButtonTextView;

    private View mRootView;
    private ViewGroup mAnchorView;
    private boolean mIsShowing = false;

    public PlayerErrorView(Context context) {
        super(context);
    }

    public PlayerErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootView = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mRootView is set only by makeErrorView, which runs from setAnchorView. During XML
        // inflation it is normally still null, so the child views are bound when an anchor is set.
        if (mRootView != null) {
            initializeErrorView(mRootView);
        }
    }

    /**
     * A non-null anchor rebuilds the content: old children are removed, the layout is inflated
     * again and the text and button references are rebound. With a null anchor, show() and
     * dismiss() do nothing.
     */
    public void setAnchorView(@Nullable ViewGroup view) {
        mAnchorView = view;

        if (mAnchorView != null) {
            removeAllViews();
            View v = makeErrorView();
            addView(v, generateDefaultLayoutParams());
        }
    }

    /**
     * Inflates the error view
     *
     * @return The custom view to be displayed
     */
    private View makeErrorView() {
        // The layout is inflated with no parent, so it is added with this FrameLayout's default
        // params, MATCH_PARENT in both directions.
        mRootView = inflate(getContext(), R.layout.view_player_error_layout, null);
        initializeErrorView(mRootView);
        return mRootView;
    }

    private void initializeErrorView(View rootView) {
        mMessageTextView = ButterKnife.findById(rootView, R.id.player_error_message);
        mButton = ButterKnife.findById(rootView, R.id.player_error_button);
        mButtonTextView = ButterKnife.findById(rootView, R.id.player_error_button_title);
    }

    /**
     * Change the message text.
     *
     * @param resId A string resource.
     */
    @NonNull
    public PlayerErrorView setErrorMessage(@StringRes int resId) {
        // Requires a prior setAnchorView with a non-null view, because the text views are bound
        // only then.
        setErrorMessage(getContext().getText(resId));
        return this;
    }

    /**
     * Change the message text.
     *
     * @param text The message text.
     */
    @NonNull
    public PlayerErrorView setErrorMessage(CharSequence text) {
        mMessageTextView.setText(text);

        return this;
    }

    /**
     * Define an Action that will be shown.
     *
     * @param resId Text resource for the action label.
     * @param listener The callback that triggers when the action is pressed.
     */
    @NonNull
    public PlayerErrorView setAction(@StringRes int resId, final View.OnClickListener listener) {
        setAction(getContext().getText(resId), listener);

        return this;
    }

    /**
     * Define an Action that will be shown.
     *
     * @param text Text for the action label.
     * @param listener The callback that triggers when the action is pressed.
     */
    @NonNull
    public PlayerErrorView setAction(CharSequence text, final View.OnClickListener listener) {
        // The button shows only with non-empty text and a non-null listener. Otherwise it is
        // hidden and cleared, so passing null removes an earlier action.
        if (!TextUtils.isEmpty(text) && listener != null) {
            mButtonTextView.setText(text);
            mButton.setVisibility(VISIBLE);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs before dismiss(), so it still sees this view
                    // attached to the anchor.
                    listener.onClick(v);
                    dismiss();
                }
            });
        } else {
            mButton.setVisibility(GONE);
            mButton.setOnClickListener(null);
            mButtonTextView.setText(null);
        }

        return this;
    }

    public void dismiss() {
        if (mAnchorView != null) {
            // mIsShowing is cleared before removal, so it stays false even if removeView throws.
            // That exception is only logged.
            mIsShowing = false;

            try {
                mAnchorView.removeView(this);
            } catch (IllegalArgumentException e) {
                Timber.w("View already removed.");
            }
        }
    }

    /**
     * Show the View.
     */
    public PlayerErrorView show() {
        // mIsShowing keeps this view from being added to the anchor twice. Adding a view that
        // already has a parent throws.
        if (!mIsShowing && mAnchorView != null) {

            FrameLayout.LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

            // Any running animation is cancelled and alpha reset, so every show fades from 0 to 1
            // over ANIMATION_DURATION.
            clearAnimation();
            setAlpha(0f);
            setVisibility(VISIBLE);
            mAnchorView.addView(this, layoutParams);

            mIsShowing = true;
            animate().alpha(1.0f).setDuration(ANIMATION_DURATION);
        }
        return this;
    }

    public boolean isErrorViewShowing() {
        return mIsShowing;
    }
}
