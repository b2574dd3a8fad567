package com.velvera.videoapp.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velvera.toolkit.doorbell.Doorbell;
import com.velvera.toolkit.dustbuster.Dustbuster;
import com.velvera.videoapp.application.ApplicationStateCallbacks;
import com.velvera.videoapp.application.BuzzFeedVideoApplication;
import com.velvera.videoapp.data.PlayerMetaData;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.ShowCollection;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.util.GoogleAnalyticsUtil;
import com.velvera.videoapp.util.PrefUtils;
import com.velvera.videoapp.util.PushNotificationUtils;

import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Global class responsible for handling the basic analytics tracking + reporting.
 */
public final class Analytics {
    /**
     * Volume level until a real value is reported.
     */
    private static final int NOT_SET = -1;
    private static final String DUSTBUSTER_VIDEO_APP_SOURCE = "video_app";

    // Share vendor identifiers.
    public static final String FACEBOOK_SHARE = "facebook";
    public static final String SMS_SHARE = "sms";

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile Analytics sSingleton;

    private DustBusterAnalytics mDustBusterAnalytics;
    private GoogleAnalyticsUtil mGoogleAnalytics;

    // This class is responsible for cataloging the Player meta data needed for dustbuster
    // analytics in the Video app.
    @NonNull
    private PlayerMetaData mPlayerMetaData = new PlayerMetaData();

    // Keeps track of whether or not video playback has started playing for the current video.
    private boolean mVideoPlaybackStarted;

    // An indication of which screen is currently in focus
    private String mScreenName;

    public enum TabSelection {
        FEED,
        SHOW_COLLECTION
    }

    public enum VideoControllerButton {
        PAUSE,
        RESUME,
        SHARE
    }

    /**
     * Playback metadata starts muted with an unknown volume.
     */
    private Analytics() {
        mPlayerMetaData.isAudioMuted = true;
        mPlayerMetaData.volumeLevel = NOT_SET;

        // Set up Analytics Providers.
        Context context = BuzzFeedVideoApplication.getContext();
        setupDustBuster(context);
        mGoogleAnalytics = GoogleAnalyticsUtil.getInstance();
    }

    /**
     * Double-checked locking: the second null check stops two threads that both saw null from each
     * creating an instance.
     */
    public static Analytics getInstance() {
        if (sSingleton == null) {
            synchronized (Analytics.class) {
                if (sSingleton == null) {
                    sSingleton = new Analytics();
                }
            }
        }

        return sSingleton;
    }

    private void setupDustBuster(Context context) {
        Doorbell doorbell = new Doorbell(context);

        Dustbuster dustbuster = new Dustbuster(
                context,
                DUSTBUSTER_VIDEO_APP_SOURCE,
                true,
                doorbell.getUserIdentifier(),
                "production"
        );

        mDustBusterAnalytics = new DustBusterAnalytics(context, dustbuster);
        mDustBusterAnalytics.setLoggingEnabled(PrefUtils.isDustbusterLoggingEnabled(context));
    }

    /**
     * Track's video's position index within a feed.
     *
     * @param position the position being tracked
     */
    public void trackVideoFeedPositionIndex(int position) {
        mPlayerMetaData.positionInFeed = position;
    }

    /**
     * Closes the segment at the full duration, then starts again at 0. selectedVideo must be set.
     */
    public void traceVideoLooping() {
        traceVideoViewSegmentEvent(mPlayerMetaData.selectedVideo.getDuration());
        traceVideoStart(0);
    }

    /**
     * Track's when a user attempts to share a video.
     */
    public void trackActionShareEvent(String componentName, String videoId, String videoTitle, String screenType,
                                      long videoTs, String shareButtonLocation, String shareActivitySource) {
        // Set before tracing so the share event carries the playback timestamp.
        mPlayerMetaData.videoTs = videoTs;
        mDustBusterAnalytics.traceShareVideoEvent(screenType, componentName, mPlayerMetaData, shareButtonLocation, shareActivitySource);

        // Send a google analytics event for native share actions
        if (TextUtils.isEmpty(componentName)) {
            Timber.d("No component name was specified. Not reporting a GA native share event.");
        } else {
            String appName = DustBusterAnalytics.convertIntentToApp(componentName);

            if (!TextUtils.isEmpty(appName)) {
                mGoogleAnalytics.trackEvent("Share",
                        "native-share/" + appName, videoTitle, 1, videoId);
            }
        }
    }

    /**
     * Track when a user pressed the physical or software back button in the footer.
     */
    public void trackActionNavigationBackPressed() {
        mGoogleAnalytics.trackEvent("Footer",
                "tap:back", null);
    }

    /**
     * Track when a user pressed the back button embedded in the Activity toolbar.
     */
    public void trackActionNavigationToolbarBackPressed() {
        mGoogleAnalytics.trackEvent("Header",
                "tap:up", null);
    }

    /** Tracks a subscription update for a show. */
    public void trackActionShowSubscribe(boolean currSubState, @Nullable String showName) {
        // currSubState true maps to "tap:unsubscribe" for GA and "opt_in" for Dustbuster. False
        // maps to "tap:subscribe" and "opt_out".
        mGoogleAnalytics.trackEvent("Header",
                currSubState ? "tap:unsubscribe" : "tap:subscribe",
                showName);

        mDustBusterAnalytics.traceNotificationStatusChange(currSubState ? "opt_in" : "opt_out", showName);
    }

    /**
     * Tracks a subscription update for several shows at once.
     */
    public void trackBatchActionShowSubscribe(boolean currSubState, @NonNull List<Show> shows) {
        // One GA event per show but a single batched Dustbuster call, which is still made for an
        // empty list.
        String gaAction = currSubState ? "tap:unsubscribe" : "tap:subscribe";
        for (Show show : shows) {
            mGoogleAnalytics.trackEvent("Header", gaAction, show.getName());
        }

        String optStatus = currSubState ? "opt_in" : "opt_out";
        mDustBusterAnalytics.traceBatchNotificationStatusChange(optStatus, shows);
    }

    /**
     * Track's when Video or Show notifications are enabled or disabled.
     *
     * @param enabled Whether or not the notifications were enabled or disabled.
     */
    public void trackNotificationsEnabled(boolean enabled) {
        // Sends one general event with a null show name first, then one event per subscribed show.
        final Set<String> subscriptions = PushNotificationUtils.getSubscribedShows();
        // First, send an event without a show to indicate a general change in the subscription status
        trackActionShowSubscribe(enabled, null);
        // Then, go thru each subscription and indicate a change in it's state.
        for (String sub : subscriptions) {
            trackActionShowSubscribe(enabled, sub);
        }
    }

    /**
     * Track when a user pressed a specific show from the feed.
     *
     * @param showName the show name being selected
     */
    public void trackStartShowFromFeed(String showName) {
        // A null or empty name sends neither the event nor the page view.
        if (!TextUtils.isEmpty(showName)) {
            mGoogleAnalytics.trackEvent("VideoHeader",
                    "tap:show", showName);

            // Example: "Tasty" gives the screen name "shows/Tasty".
            final String screenName = "shows/" + showName;
            mGoogleAnalytics.trackPageView(screenName);
        }
    }

    /**
     * Track when a user pressed a specific show from the show collection.
     */
    public void trackStartShowFromShowCollection(@NonNull Show show, int showUnit) {
        // Uses the show's title, not its name, for both checks and events.
        if (!TextUtils.isEmpty(show.getTitle())) {
            final String screenName = "shows/" + show.getTitle();

            mDustBusterAnalytics.traceUnitTapEvent(show, showUnit);
            mGoogleAnalytics.trackPageView(screenName);
            mGoogleAnalytics.trackEvent("Feed",
                    "tap:show", show.getTitle());
        }
    }

    public void trackScreenViewForSettings() {
        traceScreenView("settings");
    }

    public void trackScreenViewForShowDetail(@NonNull String showName) {
        String showDetailTag = DustBusterAnalytics.concatShowTag(showName);
        traceScreenView(showDetailTag);
    }

    public void trackScreenViewForStandAloneVideoPlayer(@NonNull String videoId) {
        String videoDetailTag = DustBusterAnalytics.concatStandAloneVideoTag(videoId);
        traceScreenView(videoDetailTag);
    }

    public void trackScreenViewForExplore(TabSelection newTabSelection) {
        String screenName = null;
        String gaAction = null;

        switch(newTabSelection) {
            case FEED:
                screenName = "home";
                gaAction = "tap:home";
                break;
            case SHOW_COLLECTION:
                // Impressions use the collection last passed to updateShowCollectionContent, which
                // may still be null.
                mDustBusterAnalytics.traceShowImpressions(mPlayerMetaData.showCollection);

                screenName = "shows";
                gaAction = "tap:shows";
                break;
        }

        // Guards against enum values that this switch leaves unassigned.
        if (!TextUtils.isEmpty(screenName)) {
            traceScreenView(screenName);
            mGoogleAnalytics.trackPageView(screenName);
        }

        if(!TextUtils.isEmpty(gaAction)) {
            mGoogleAnalytics.trackEvent("Footer",
                    gaAction, null);
        }
    }

    public void trackOrientationChange(long positionInVideo) {
        // The orientation event uses the old start. Resetting the start afterwards makes the next
        // segment begin here.
        mDustBusterAnalytics.traceOrientationChangeEvent(positionInVideo, mPlayerMetaData);

        // Need to update this so the trace video view segment has the right start and stop values
        mPlayerMetaData.startingPositionInVideo = positionInVideo;
    }

    /**
     * Track's the user scrubbing thru a video via the video playback progress bars.
     */
    public void trackPlayerControlScrubEvent(long startPosition, long endPosition) {
        // The next segment starts where the scrub landed.
        mPlayerMetaData.endingPositionInVideo = endPosition;
        mDustBusterAnalytics.traceScrubEvent(startPosition, endPosition, mPlayerMetaData);

        // Need to update this so the trace video view segment has the right start and stop values
        mPlayerMetaData.startingPositionInVideo = endPosition;
    }

    public void trackPlayerControlButtonEvent(VideoControllerButton button, long currentPositionInVideo) {
        switch (button) {
            case PAUSE:
                // Pause records the timestamp before tracing. Resume traces before moving the
                // start, so its event still carries the previous start.
                mPlayerMetaData.videoTs = currentPositionInVideo;
                mDustBusterAnalytics.tracePauseEvent(currentPositionInVideo, mPlayerMetaData);
                handleGAPlayerControlAction("tap:pause");
                break;
            case RESUME:
                mDustBusterAnalytics.traceResumeEvent(mPlayerMetaData);
                mPlayerMetaData.startingPositionInVideo = currentPositionInVideo;
                handleGAPlayerControlAction("tap:resume");
                break;
            case SHARE:
                handleGAPlayerControlAction("tap:open-share-sheet");
                break;
        }
    }

    private void handleGAPlayerControlAction(String gaAction) {
        // No GA event is sent without a selected video.
        if (mPlayerMetaData.selectedVideo != null) {
            GoogleAnalyticsUtil.getInstance().trackEvent(
                    "PlayerControls",
                    gaAction,
                    mPlayerMetaData.selectedVideo.getTitle(),
                    1,
                    mPlayerMetaData.selectedVideo.getId());
        }
    }

    /**
     * Track's a video segment event. Use {@link #onVideoStopped} for complete video trackings.
     *
     * @param currentPositionInVideo
     *              Current time stamp in Milliseconds of where they player was stopped.
     */
    public void traceVideoViewSegmentEvent(long currentPositionInVideo) {
        mPlayerMetaData.endingPositionInVideo = currentPositionInVideo;
        mDustBusterAnalytics.traceVideoViewSegmentEvent(mPlayerMetaData);
    }

    /**
     * Call when Video Playback has started.
     *
     * @param currentPositionInVideo
     *              Current time stamp in Milliseconds of where they player started playback.
     */
    public void onVideoStart(long currentPositionInVideo) {
        // The screen name is refreshed on every call, even a repeated one.
        mPlayerMetaData.screenNameVideoView = mScreenName;

        // The flag limits start tracking to once per start/stop pair. onVideoStopped clears it.
        if (!mVideoPlaybackStarted) {
            mVideoPlaybackStarted = true;

            traceVideoStart(currentPositionInVideo);

            // Set the current screen name
            mPlayerMetaData.screenNameVideoViewSegment = mScreenName;
        } else {
            Timber.w("Video Start playback has already been tracked. " +
                    "Are we sure this needs to be called again?");
        }
    }

    private void traceVideoStart(long currentPositionInVideo) {
        // Start events fire only from position 0. A mid-video start is not reported, and a 0 start
        // needs selectedVideo set.
        if (currentPositionInVideo == 0) {
            mPlayerMetaData.startingPositionInVideo = currentPositionInVideo;
            mDustBusterAnalytics.traceStartVideoEvent(mPlayerMetaData);
            mGoogleAnalytics.trackEvent("Feed",
                    "video:auto-play", mPlayerMetaData.selectedVideo.getTitle(),
                    1, mPlayerMetaData.selectedVideo.getId());
        }
    }

    /**
     * Call when Video Playback has stopped. Preceding the video stop, call
     * {@link #traceVideoViewSegmentEvent(long)} if video is paused but not completely
     * stopped.
     *
     * @param currentPositionInVideo
     *              Current time stamp in Milliseconds of where the player stopped.
     */
    public void onVideoStopped(long currentPositionInVideo) {
        // A stop with no tracked start only logs a warning.
        if (mVideoPlaybackStarted) {
            mVideoPlaybackStarted = false;
            // Only a stop after playback has progressed past the start gets reported as
            // a video segment.
            if (currentPositionInVideo > 0) {
                traceVideoViewSegmentEvent(currentPositionInVideo);
            }
        } else {
            Timber.w("Tracking for video segment dropped because the call for tracking " +
                    "a video start was not called.");
        }
    }

    public void setStartingPosition(long startingPosition) {
        mPlayerMetaData.startingPositionInVideo = startingPosition;
    }

    public void updateShowCollectionContent(ShowCollection showCollection) {
        mPlayerMetaData.showCollection = showCollection;
    }

    /**
     * Resets only the video and feed position. Mute, bitrate and positions persist.
     */
    public void clearPlayerMetaData() {
        mPlayerMetaData.selectedVideo = null;
        mPlayerMetaData.positionInFeed = 0;
    }

    @NonNull
    public PlayerMetaData getPlayerMetaData() {
        return mPlayerMetaData;
    }

    public void setVideo(Video selectedVideo) {
        // Throws if selectedVideo is null. A null show on the clone is replaced by an empty Show.
        Video videoCopy = selectedVideo.clone();

        if (videoCopy.getShow() == null) {
            videoCopy.setShow(new Show());
        }

        mPlayerMetaData.selectedVideo = videoCopy;
    }

    /**
     * The segment is closed at this position only while playing. The mute state changes after the
     * trace, so the closed segment reports the old state.
     */
    public void setAudioMutedState(boolean isAudioMuted, long currentPositionInVideo) {
        Timber.d("New muted state: " + isAudioMuted);
        mPlayerMetaData.endingPositionInVideo = currentPositionInVideo;
        if (mPlayerMetaData.isPlaying) {
            mDustBusterAnalytics.traceVideoViewSegmentEvent(mPlayerMetaData);
        }
        mPlayerMetaData.isAudioMuted = isAudioMuted;
        mPlayerMetaData.startingPositionInVideo = currentPositionInVideo;
    }

    /**
     * This overload closes no segment and leaves positions unchanged.
     */
    public void setAudioMutedState(boolean isAudioMuted) {
        Timber.d("New muted state: " + isAudioMuted);
        mPlayerMetaData.isAudioMuted = isAudioMuted;
    }

    public void traceNotification(String messageText, String deeplink, int videoId) {
        mDustBusterAnalytics.traceNotification(messageText, deeplink, videoId);
    }

    public void traceNotificationInteraction(String messageText, String deeplink, String interactionType, int videoId) {
        mDustBusterAnalytics.traceNotificationInteraction(messageText, deeplink, interactionType, videoId);
    }

    /**
     * Sets the current bitrate from the video renderer.
     *
     * @param bitrate Current bitrate in bps.
     */
    public void setBitrate(long bitrate) {
        mPlayerMetaData.bitrate = bitrate;
    }

    public void setIsPlaying(boolean isPlaying) {
        mPlayerMetaData.isPlaying = isPlaying;
    }

    // ********************************************************************************************
    //
    // P R I V A T E  M E T H O D S
    //
    // ********************************************************************************************

    private void traceScreenView(String screenName) {
        mScreenName = screenName;
        mDustBusterAnalytics.traceScreenView(screenName);
    }

    private void forceProcessEvents() {
        mDustBusterAnalytics.forceProcessEvents();
    }

    private void traceSessionEvent() {
        mDustBusterAnalytics.traceSessionEvent();
    }

    // ********************************************************************************************
    //
    // A P P L I C A T I O N  S T A T E  H A N D L E R
    // Starts a new session when returning to the foreground after a long enough time in the
    // background, and force processes queued analytics events on entering the background.
    //
    // ********************************************************************************************
    public static class DustBusterApplicationStateCallback extends ApplicationStateCallbacks {

        /**
         * 2 * 60 * 1000 = 120000 ms.
         */
        private static final long BACKGROUND_DURATION_THRESHOLD = 2 * 60 * 1000; // Two minutes
        /**
         * Starts at 0, so the first foreground event always exceeds the threshold and starts a
         * session.
         */
        private long mStartTimeOnEnterBackground = 0L;

        @Override
        public void onApplicationEnterForeground() {
            // trace a session event that starts a new session
            long curTime = System.currentTimeMillis();
            if (curTime - mStartTimeOnEnterBackground > BACKGROUND_DURATION_THRESHOLD) {
                Timber.d("Starting new DustBusterAnalytics session.");
                Analytics.getInstance().traceSessionEvent();
            }
        }

        @Override
        public void onApplicationEnterBackground() {
            // Recorded before flushing so the next foreground can measure time spent in the
            // background.
            mStartTimeOnEnterBackground = System.currentTimeMillis();
            Timber.d("Force processing Dustbuster events");
            Analytics.getInstance().forceProcessEvents();
        }
    }
}
