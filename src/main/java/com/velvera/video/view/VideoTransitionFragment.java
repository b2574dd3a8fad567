/*
 * Looks up the finished and the upcoming collection video by the ids in its arguments, labels two
 * buttons with their titles and starts a ten-second countdown as soon as the view is created. Each
 * button records a tracker event, then calls the listener. The countdown calls onCountDownFinish
 * when it runs out. setListener must be called before a button is pressed or the countdown ends,
 * since neither path checks the listener for null. The timer lives only as long as the view.
 */
package com.velvera.video.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvera.library.database.model.CollectionVideo;
import com.velvera.video.BFVideoApp;
import com.velvera.video.R;
import com.velvera.video.data.BFVideoManager;

/**
 * Shown between two videos: the one just watched, the one coming up and a countdown that starts
 * the next one when it runs out.
 */
public class VideoTransitionFragment extends BaseFragment {
    public static final String TAG = VideoTransitionFragment.class.getSimpleName();

    private static final String ARG_CURRENT_ID = "ARG_CURRENT_COLLECTION_VIDEO_ID";
    private static final String ARG_NEXT_ID = "ARG_NEXT_COLLECTION_VIDEO_ID";
    private static final int COUNTDOWN_SECONDS = 10;

    public interface VideoTransitionFragmentListener {
        void onCountDownFinish();

        void onPlayNextVideoClicked();

        void onPlayLastVideoClicked();
    }

    private VideoTransitionFragmentListener mListener;
    private CountDownTimer mCountDownTimer;

    /**
     * Storing the ids in the arguments bundle lets them come back when the system recreates the
     * fragment; onCreateView reads them from there.
     */
    public static VideoTransitionFragment newInstance(String currentCvId, String nextCvId) {
        Bundle args = new Bundle();
        args.putString(ARG_CURRENT_ID, currentCvId);
        args.putString(ARG_NEXT_ID, nextCvId);
        VideoTransitionFragment frag = new VideoTransitionFragment();
        frag.setArguments(args);
        return frag;
    }

    public void setListener(VideoTransitionFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_transition, container, false);
        // The manager must already hold both ids, since the titles below are read from the results
        // without a null check.
        CollectionVideo current = BFVideoManager.getInstance().getCollectionVideo(getArguments().getString(ARG_CURRENT_ID));
        CollectionVideo next = BFVideoManager.getInstance().getCollectionVideo(getArguments().getString(ARG_NEXT_ID));

        Button lastButton = (Button) rootView.findViewById(R.id.last_video);
        lastButton.setText(getString(R.string.transition_last_video, current.getVideo().getTitle()));
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BFVideoApp.getTrackerInstance().onLastVideoClick();
                mListener.onPlayLastVideoClicked();
            }
        });

        Button nextButton = (Button) rootView.findViewById(R.id.next_video);
        nextButton.setText(getString(R.string.transition_next_video, next.getVideo().getTitle()));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BFVideoApp.getTrackerInstance().onNextVideoClick();
                mListener.onPlayNextVideoClicked();
            }
        });
        // Focus starts on the next-video button, so a select key press picks the upcoming video.
        nextButton.requestFocus();

        final TextView countdown = (TextView) rootView.findViewById(R.id.countdown);
        mCountDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the label shows whole seconds still to go: with 8990 ms left, (8990
                // + 999) / 1000 = 9, where plain division would show 8.
                int seconds = (int) ((millisUntilFinished + 999) / 1000);
                countdown.setText(getString(R.string.transition_countdown, seconds));
            }

            @Override
            public void onFinish() {
                mListener.onCountDownFinish();
            }
        }.start();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown with the view, so onFinish cannot reach the listener after the view
        // is gone.
        mCountDownTimer.cancel();
    }
}
