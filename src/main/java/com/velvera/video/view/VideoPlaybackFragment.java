/*
 * Plays one collection video and, when asked, the rest of its collection in turn. handleIntent
 * resolves the video and may fill mVideoQueue. playVideo sends YouTube sources to the YouTube app
 * with startActivityForResult and plays other sources in the VideoView, then activates the media
 * session and publishes metadata. When the VideoView finishes, the next queued video plays or the
 * activity closes. A return from the YouTube app goes through onVideoPlaybackFinished, which
 * either closes the activity or shows a VideoTransitionFragment countdown whose listener plays the
 * next or the same video. mCurrentState is TRANSITION while that countdown shows, and stopping
 * then finishes the activity.
 */
package com.velvera.video.view;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velvera.library.database.model.CollectionVideo;
import com.velvera.library.database.model.Video;
import com.velvera.library.network.YouTubeUtil;
import com.velvera.video.BFVideoApp;
import com.velvera.video.R;
import com.velvera.video.data.BFVideoManager;
import com.velvera.video.utils.BFLog;
import com.google.android.youtube.player.YouTubeIntents;

import java.util.ArrayDeque;
import java.util.List;

public class VideoPlaybackFragment extends BaseFragment implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener{

    public static final String TAG = VideoPlaybackFragment.class.getSimpleName();

    /**
     * The current video; each playNextVideo replaces it with the head of the queue.
     */
    private CollectionVideo mCollectionVideo;
    /**
     * Comes from the intent extra, and is forced to true for a global-search launch.
     */
    private boolean mFinishOnCompletion = false;
    /**
     * Videos waiting to play after the current one, in playback order.
     */
    private ArrayDeque<CollectionVideo> mVideoQueue = new ArrayDeque<>();
    /**
     * Set to PLAYING by playVideo and to TRANSITION by showLoadProgress; only onStop reads it.
     */
    private State mCurrentState = State.UNKNOWN;
    private VideoView mVideoView;
    /**
     * Created inactive here, activated by playVideo, deactivated by onVideoPlaybackFinished and
     * released in onDestroy.
     */
    private MediaSession mSession;

    public enum State {
        UNKNOWN, PLAYING, TRANSITION
    }

    public static VideoPlaybackFragment newInstance() {
        return new VideoPlaybackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView  = inflater.inflate(R.layout.fragment_playback, container, false);

        // Must run before playVideo below, because it sets mCollectionVideo, or throws if no video
        // is found.
        handleIntent();

        mVideoView = (VideoView) rootView.findViewById(R.id.videoView);
        mVideoView.setMediaController(new MediaController(getActivity()));

        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);

        mSession = new MediaSession(getActivity(), TAG);
        // The callback overrides nothing, so transport commands reach MediaSession.Callback's
        // empty defaults.
        mSession.setCallback(new MediaSessionCallback());
        mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
        MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setActive(false);


        // Playback begins as soon as the view is created.
        playVideo(mCollectionVideo);
        return rootView;
    }

    /**
     * Text fields are filled at once, but the session's metadata is set only once Glide delivers
     * the artwork bitmap, so nothing is published if that load never succeeds.
     */
    private void updateMetadata(Video video){
        final MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        final String title = video.getTitle();
        final String appName = getResources().getString(R.string.app_name);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, title);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION,
            appName);

        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, video.getThumbnailUrl());
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, title);

        String url = video.getThumbnailUrl();
        // YouTube videos use a thumbnail built from their external ID instead of the stored
        // thumbnail URL.
        if(video.getSource().equals("youtube")){
            url = YouTubeUtil.buildMediumQualityThumbnail(video.getExternalId());
        }

        Glide.with(this)
            .load(Uri.parse(url))
            .asBitmap()
            .into(new SimpleTarget<Bitmap>(500, 500) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
                    mSession.setMetadata(metadataBuilder.build());
                }
            });

    }


    private void handleIntent() {
        Intent intent = getActivity().getIntent();
        mFinishOnCompletion = intent.getBooleanExtra(
                VideoPlaybackActivity.EXTRA_FINISH_ON_COMPLETION, false);
        String cvId = intent.getStringExtra("EXTRA_COLLECTION_VIDEO_ID");
        if (cvId != null) {
            mCollectionVideo = BFVideoManager.getInstance().getCollectionVideo(cvId);
        } else {
            String intentAction = intent.getAction();
            String globalSearch = getString(R.string.global_search);
            if (globalSearch.equalsIgnoreCase(intentAction)) {
                Uri intentData = intent.getData();
                BFLog.d(this,"action: "+intentAction+" intentData:"+intentData);
                String id = intentData.getLastPathSegment();
                mCollectionVideo = BFVideoManager.getInstance().getCollectionVideo(id);
                // A global-search launch always closes the player when playback ends.
                mFinishOnCompletion = true;

            }

        }

        if (mCollectionVideo == null) {
            throw new IllegalArgumentException("mCollectionVideo should not be null");
        }

        boolean playCollection = intent.getBooleanExtra(VideoPlaybackActivity.EXTRA_PLAY_COLLECTION,
                false);
        // Builds the queue by wrapping around the collection from the current video. For example,
        // with [A, B, C, D] and C current, startIndex is 2, so the first pass adds D and the
        // second adds A and B, giving D, A, B. If the current video is not found, startIndex stays
        // 0 and the whole list is queued in order. Vine videos are skipped in every pass.
        if (playCollection) {
            List<CollectionVideo> collectionVideos = BFVideoManager
                    .getInstance()
                    .getCollectionVideosForCollection(
                            mCollectionVideo.getCollection().getId());
            int size = collectionVideos.size();
            int startIndex = 0;
            // Find the current video, then queue the rest of the collection after it, wrapping around
            for (int i = 0; i < size; i++) {
                CollectionVideo collectionVideo = collectionVideos.get(i);
                if (collectionVideo.getVideo().getSource().equals("vine")) {
                    continue;
                }
                if (collectionVideo.getVideo().getId()
                        .equals(mCollectionVideo.getVideo().getId())) {
                    startIndex = i;
                    break;
                }
            }

            for (int i = startIndex; i < size; i++) {
                CollectionVideo collectionVideo = collectionVideos.get(i);
                if (collectionVideo.getVideo().getSource().equals("vine")) {
                    continue;
                }
                // Drops the current video, and any other entry with the same Video ID.
                if (!collectionVideo.getVideo().getId()
                        .equals(mCollectionVideo.getVideo().getId())) {
                    mVideoQueue.add(collectionVideo);
                }
            }

            for (int i = 0; i < startIndex; i++) {
                CollectionVideo collectionVideo = collectionVideos.get(i);
                if (collectionVideo.getVideo().getSource().equals("vine")) {
                    continue;
                }
                if (!collectionVideo.getVideo().getId()
                        .equals(mCollectionVideo.getVideo().getId())) {
                    mVideoQueue.add(collectionVideo);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSession.release();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Leaving during the countdown closes the activity rather than keeping the countdown.
        if(mCurrentState == State.TRANSITION){
            // Leaving while the countdown is shown closes the activity
            getActivity().finish();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        BFLog.logCurrentMethod(this);
        // A vine video is set to loop in onPrepared, and this branch does nothing for it.
        if(isVineVideo()){
            // vine videos loop, so completion is a no-op
        }
        else if (hasVideoQueued()) {
            // play the next video in your queue
            playNextVideo();
        } else if (mFinishOnCompletion) {
            //finish activity
            getActivity().finish();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        if(isVineVideo()) {
            mediaPlayer.setLooping(true);
        }
        BFLog.logCurrentMethod(this);

    }


    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        BFLog.logCurrentMethod(this);
        // Returning false leaves the error to VideoView's own handling.
        return false;
    }

    private boolean isVineVideo(){
        return mCollectionVideo.getVideo().getSource().equals("vine");
    }

    private void playNextVideo() {
        // Removes the queue head. Callers reach this only after seeing a non-empty queue, because
        // the countdown is shown only when a video is queued.
        mCollectionVideo = mVideoQueue.poll();
        playVideo(mCollectionVideo);
    }

    private boolean hasVideoQueued(){
        return !mVideoQueue.isEmpty();
    }

    private void cancelPlaylist() {
        mVideoQueue.clear();
    }

    private void playVideo(CollectionVideo collectionVideo) {
        // Ignores calls made once the fragment is no longer attached to an activity.
        if(!isAdded()){
            return;
        }
        if (collectionVideo.getVideo().getSource().equals("youtube")) {
            /*
            youtube videos are played in fullscreen by the YouTube app.
             */
            Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(
                    getActivity(), collectionVideo.getVideo().getExternalId(),
                    true /* fullscreen */, true /* finish activity on end */);
            // The YouTube app's result arrives in onActivityResult, which continues with
            // onVideoPlaybackFinished.
            startActivityForResult(intent, 1);
        } else {
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.setVideoURI(Uri.parse(collectionVideo.getVideo().getVideoUrl()));
            mVideoView.requestFocus();
            mVideoView.start();

        }
        // Every caller passes mCollectionVideo itself, so the metadata below always describes the
        // video just started.
        mCurrentState = State.PLAYING;
        mSession.setActive(true);
        updateMetadata(mCollectionVideo.getVideo());

    }

    private class MediaSessionCallback extends MediaSession.Callback{

    }

    /**
     * Reached only from onActivityResult, that is, after the YouTube app returns.
     */
    private void onVideoPlaybackFinished() {
        BFLog.logCurrentMethod(this);
        if(mVideoView.getVisibility() == View.VISIBLE){
            mVideoView.setVisibility(View.INVISIBLE);
        }

        mSession.setActive(false);
        if (hasVideoQueued()) {
            // With an empty queue, the activity finishes whatever mFinishOnCompletion says.
            showLoadProgress();
        } else {
            getActivity().finish();
        }
    }

    private void showLoadProgress() {
        BFLog.logCurrentMethod(this);
        // Without a view, nothing is shown and the state stays PLAYING.
        if(getView() != null) {
            BFLog.logCurrentMethod(this);
            mCurrentState = State.TRANSITION;
            addTransitionFragment();
        }
    }

    private class VideoTransitionFragmentListenerImpl implements VideoTransitionFragment.VideoTransitionFragmentListener{

        @Override
        public void onCountDownFinish() {
            // The overlay is removed before the next video starts.
            removeTransitionFragment();
            playNextVideo();
            // Reports the URL of the video just taken from the queue, because playNextVideo has
            // already replaced mCollectionVideo.
            BFVideoApp.getTrackerInstance().onNextVideoAutoLoad(mCollectionVideo.getVideo().getVideoUrl());
        }

        @Override
        public void onPlayNextVideoClicked() {
            removeTransitionFragment();
            playNextVideo();
        }

        @Override
        public void onPlayLastVideoClicked() {
            removeTransitionFragment();
            // mCollectionVideo has not advanced yet, so this replays the video that just ended.
            playVideo(mCollectionVideo);

        }
    }

    private void addTransitionFragment(){
        // peek reads the upcoming video without removing it, so the countdown can name both the
        // current and the next video.
        VideoTransitionFragment frag = VideoTransitionFragment.newInstance(mCollectionVideo.getId(), mVideoQueue.peek().getId());
        frag.setListener(new VideoTransitionFragmentListenerImpl());
        // Added over the playback fragment in the same container, so the player stays in place
        // beneath it.
        getFragmentManager().beginTransaction().add(R.id.container, frag, VideoTransitionFragment.TAG).commit();
    }

    private void removeTransitionFragment(){
        Fragment frag = getFragmentManager().findFragmentByTag(VideoTransitionFragment.TAG);
        if(frag != null){
            getFragmentManager().beginTransaction().remove(frag).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result code, so every return from the YouTube app is treated as the end of
        // playback.
        onVideoPlaybackFinished();

    }
}
