/*
 * A card at the end of a feed that either shows a load-more spinner or leaves its space empty.
 * Each constructor inflates the card layout, binds the spinner and gives the card match-parent
 * size. setViewType then switches the spinner's visibility and records the state that
 * getCurrentState reports.
 */
package com.velvera.videoapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvera.videoapp.R;

import timber.log.Timber;

public class FeedEndCard extends RelativeLayout {

    public enum State {
        EMPTY,
        PROGRESS
    }

    @Bind(R.id.loadMoreProgressSpinner)
    ProgressBar mProgressSpinner;

    /**
     * PROGRESS until setViewType sets another state.
     */
    private State mCurrentState = State.PROGRESS;

    public FeedEndCard(Context context) {
        this(context, null);
    }

    public FeedEndCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedEndCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedEndCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize();
    }

    @NonNull
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initialize() {
        inflate(getContext(), R.layout.view_feed_end_card, this);
        ButterKnife.bind(this);

        // Gives the card match-parent size in both directions even before any parent assigns
        // layout params.
        setLayoutParams(generateDefaultLayoutParams());
    }

    public void setViewType(State type) {
        // The state is stored before the switch. A null type is stored as well and then makes the
        // enum switch throw NullPointerException.
        mCurrentState = type;
        switch (type) {
            case EMPTY:
                // INVISIBLE rather than GONE keeps the spinner's space, so the layout around it
                // does not shift between the two states.
                mProgressSpinner.setVisibility(INVISIBLE);
                break;
            case PROGRESS:
                mProgressSpinner.setVisibility(VISIBLE);
                break;
            default:
                Timber.e("No case for type " + type);
        }
    }

    public State getCurrentState() {
        return mCurrentState;
    }
}
