/*
 * Hosts VideoPlaybackFragment and offers factory methods that build its launch intents, whose
 * extras the fragment reads back from the activity's intent.
 */
package com.velvera.video.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvera.video.R;

public class VideoPlaybackActivity extends BaseActivity {
    /**
     * When true, the fragment queues the rest of the video's collection after the current video.
     */
    public static final String EXTRA_PLAY_COLLECTION = "EXTRA_PLAY_COLLECTION";
    public static final String EXTRA_FINISH_ON_COMPLETION = "EXTRA_FINISH_ON_COMPLETION";

    /**
     * Leaves EXTRA_PLAY_COLLECTION unset, so the fragment reads it as false and plays a single
     * video.
     */
    public static Intent createIntent(Context context, String collectionVideoId, boolean finishOnCompletion) {
        Intent intent = new Intent(context, VideoPlaybackActivity.class);

        intent.putExtra("EXTRA_COLLECTION_VIDEO_ID", collectionVideoId);
        intent.putExtra(EXTRA_FINISH_ON_COMPLETION, finishOnCompletion);

        return intent;
    }

    public static Intent createIntent(Context context, String collectionVideoId, boolean playCollection, boolean finishOnCompletion) {
        Intent intent = new Intent(context, VideoPlaybackActivity.class);

        intent.putExtra("EXTRA_COLLECTION_VIDEO_ID", collectionVideoId);
        intent.putExtra(EXTRA_PLAY_COLLECTION, playCollection);
        intent.putExtra(EXTRA_FINISH_ON_COMPLETION, finishOnCompletion);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playback);

        // After recreation the fragment manager restores the tagged fragment itself, so a new one
        // is added only when none exists.
        if (getFragmentManager().findFragmentByTag(VideoPlaybackFragment.TAG) == null) {
            VideoPlaybackFragment frag = VideoPlaybackFragment.newInstance();
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, frag, VideoPlaybackFragment.TAG)
                    .commit();
        }
    }
}
