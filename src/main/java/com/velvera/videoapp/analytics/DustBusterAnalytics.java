/*
 * Turns app activity (show list impressions, video playback, pauses, scrubs, rotations, screen
 * views, shares, notifications and session starts) into typed events whose metadata is an
 * insertion-ordered map, and hands them to a Dustbuster instance either one at a time or batched
 * in a DustbusterEventCollection. Playback is reported as segments:
 * PlayerMetaData.startingPositionInVideo marks where the current segment began, segment events
 * measure from it, and the pause and scrub handlers move it forward afterwards. A pause sends its
 * segment only after a one-second delay on the shared Handler, so a resume or segment end within
 * that second cancels it. mIsRotating, set by an orientation change, makes that segment report the
 * pre-rotation orientation and suppresses the next screen view. When logging is enabled, each
 * tracked event is also written to Timber as a string built in one reused buffer.
 */
package com.velvera.videoapp.analytics;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velvera.toolkit.dustbuster.Dustbuster;
import com.velvera.toolkit.dustbuster.DustbusterEventCollection;
import com.velvera.videoapp.data.PlayerMetaData;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.ShowCollection;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.util.DeviceInfoUtils;
import com.velvera.videoapp.util.PushNotificationUtils;
import com.velvera.videoapp.util.UIUtils;
import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

import timber.log.Timber;

public class DustBusterAnalytics {
    /**
     * Prefix for show object titles and screen names, e.g. a show titled "Cooking" becomes
     * "shows/Cooking".
     */
    private static final String SHOWS_DIR = "shows/";
    /**
     * Full activity class names that convertIntentToApp compares for exact equality; any other
     * value passes through unchanged.
     */
    private static final String INBOX_INTENT_PACKAGE = "com.google.android.apps.bigtop.activities.ComposeMessageActivity";
    private static final String HANGOUTS_INTENT_PACKAGE = "com.google.android.apps.hangouts.phone.ShareIntentActivity";
    private static final String GMAIL_INTENT_PACKAGE = "com.google.android.gm.ComposeActivityGmail";
    private static final String PINTEREST_INTENT_PACKAGE = "com.pinterest.activity.create.PinItActivity";
    public static final String TWITTER_INTENT_PACKAGE = "com.twitter.android.composer.ComposerActivity";
    private static final String TUMBLR_INTENT_PACKAGE = "com.tumblr.creation.receiver.ShareActivity";
    private static final String WHATSAPP_INTENT_PACKAGE = "com.whatsapp.ContactPicker";
    public static final String FACEBOOK_INTENT_PACKAGE = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
    /**
     * Names reported as share_type; Hangouts maps to sms, and both Inbox and Gmail map to email.
     */
    private static final String FACEBOOK_SIMPLE_NAME = "facebook";
    private static final String TWITTER_SIMPLE_NAME = "twitter";
    private static final String PINTEREST_SIMPLE_NAME = "pinterest";
    private static final String TUMBLR_SIMPLE_NAME = "tumblr";
    private static final String SMS_SIMPLE_NAME = "sms";
    private static final String EMAIL_SIMPLE_NAME = "email";
    private static final String WHATSAPP_SIMPLE_NAME = "whatsapp";
    /**
     * Reused by every buildFormattedLogString call and cleared at its start, so each returned
     * string is a separate toString copy.
     */
    private final StringBuilder mLogBuffer;
    private Context mContext;
    private Dustbuster mDustbuster;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * built this object; delayed pause segments run on that thread.
     */
    private Handler mHandler;
    private boolean mIsLoggingEnabled;
    /**
     * Set true only by traceOrientationChangeEvent; cleared by traceScreenView,
     * traceVideoViewSegmentEvent, traceScrubEvent and the delayed pause action.
     */
    private boolean mIsRotating;
    /**
     * Holds only the most recently posted delayed wrapper, so cancelPendingAction can remove that
     * one alone.
     */
    private Runnable mRunnable;
    private static final long ONE_SECOND = 1000L;

    /**
     * The context is kept for the orientation, carrier and connection-type lookups done while
     * building events.
     */
    DustBusterAnalytics(Context context, Dustbuster dustbuster) {
        mDustbuster = dustbuster;
        mHandler = new Handler();
        mLogBuffer = new StringBuilder();
        mContext = context;
    }

    /**
     * Removes the posted wrapper if it has not run yet; once it has run there is nothing left to
     * remove.
     */
    private void cancelPendingAction() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Wraps the action in a null-checking Runnable, stores it in mRunnable and posts it after one
     * second; the previous reference is overwritten, not cancelled.
     */
    private void delayAction(final Runnable action) {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (action != null) {
                    action.run();
                }
            }
        };

        mHandler.postDelayed(mRunnable, ONE_SECOND);
    }

    /**
     * Emits one unit_impression per show in list order and sends them together as one batch; a
     * null collection sends nothing. Position is the zero-based list index, so the third show gets
     * position 2 and title "shows/" plus its title.
     */
    public void traceShowImpressions(ShowCollection shows) {
        if (shows != null) {
            DustbusterEventCollection dustbusterEventCollection = new DustbusterEventCollection();
            List<Show> showList = shows.getShows();
            for (int index = 0; index < showList.size(); index++) {
                Show show = showList.get(index);
                Map<String, Object> metadata = new LinkedHashMap<>();

                metadata.put(Field.SCREEN, ScreenType.SHOWS);
                metadata.put(Field.OBJECT_TITLE, SHOWS_DIR + show.getTitle());
                metadata.put(Field.OBJECT_TYPE, ObjectType.SCREEN);
                // The key is added with a null value; LinkedHashMap accepts nulls and keeps
                // insertion order, which is also the order the log shows.
                metadata.put(Field.OBJECT_ID, null);
                metadata.put(Field.UNIT, Unit.SHOWS);
                metadata.put(Field.POSITION, index);

                dustbusterEventCollection.addEvent(Type.UNIT_IMPRESSION, metadata);
            }

            trackEvents(dustbusterEventCollection);
        }
    }

    /**
     * Sends video_view only when a video is selected; playerMetaData and the video's show must be
     * non-null because both are dereferenced. The screen comes from screenNameVideoView, unlike
     * the pause, resume and segment events, which use screenNameVideoViewSegment.
     */
    public void traceStartVideoEvent(PlayerMetaData playerMetaData) {
        Video video = playerMetaData.selectedVideo;
        if (video != null) {
            HashMap<String, Object> metadata = new LinkedHashMap<>();
            metadata.put(Field.SCREEN, playerMetaData.screenNameVideoView);
            metadata.put(Field.VIDEO_ID, video.getId());
            metadata.put(Field.VIDEO_TITLE, video.getTitle());
            metadata.put(Field.VIDEO_LENGTH, video.getDuration());
            metadata.put(Field.PLAY_START_TYPE, PlayType.AUTOPLAY);
            metadata.put(Field.POSITION, playerMetaData.positionInFeed);
            metadata.put(Field.SHOW_ID, video.getShow().getId());
            metadata.put(Field.SHOW_TITLE, video.getShow().getTitle());
            metadata.put(Field.SHOW_TAG, video.getShow().getName());
            metadata.put(Field.ORIENTATION, getOrientationString());
            metadata.put(Field.AUDIO_VOLUME, getAudioMuteState(playerMetaData.isAudioMuted));
            trackEvent(Type.VIDEO_VIEW, metadata);
        }

    }

    /**
     * screenName must be non-null because equals is called on it. A "shows" screen is rewritten to
     * "shows/" plus the show title and a "videos" screen to "videos/" plus the video id, e.g.
     * "videos" with id "42" becomes "videos/42"; other names are kept.
     */
    public void traceShareVideoEvent(String screenName, String shareApp, PlayerMetaData playerMetaData,
                                     String shareActionButtonLocationType, String shareActivitySourceType) {
        Video video = playerMetaData.selectedVideo;
        if (video != null) {
            HashMap<String, Object> metadata = new LinkedHashMap<>();

            if (screenName.equals(ScreenType.SHOWS)) {
                screenName = concatShowTag(video.getShow().getTitle());
            } else if (screenName.equals(ScreenType.VIDEOS)) {
                screenName = concatStandAloneVideoTag(video.getId());
            }

            metadata.put(Field.SCREEN, screenName);
            metadata.put(Field.VIDEO_ID, video.getId());
            metadata.put(Field.VIDEO_TITLE, video.getTitle());
            metadata.put(Field.VIDEO_LENGTH, video.getDuration());
            metadata.put(Field.PLAY_START_TYPE, PlayType.AUTOPLAY);
            metadata.put(Field.POSITION, playerMetaData.positionInFeed);
            metadata.put(Field.VIDEO_TS, playerMetaData.videoTs);
            metadata.put(Field.ORIENTATION, getOrientationString());
            metadata.put(Field.AUDIO_VOLUME, getAudioMuteState(playerMetaData.isAudioMuted));
            // share_type is the simple app name from convertIntentToApp, or the raw value when it
            // is unknown; share_tap_outcome is always sent as null.
            metadata.put(Field.SHARE_TYPE, convertIntentToApp(shareApp));
            metadata.put(Field.SHARE_TAP_OUTCOME, null);
            metadata.put(Field.SHARE_BUTTON_LOCATION, shareActionButtonLocationType);
            metadata.put(Field.SHARE_ACTIVITY_SOURCE, shareActivitySourceType);
            // Re-putting an existing key in a LinkedHashMap replaces the value but keeps the key
            // in its first position.
            metadata.put(Field.SCREEN, screenName);
            metadata.put(Field.SHOW_ID, video.getShow().getId());
            metadata.put(Field.SHOW_TITLE, video.getShow().getTitle());
            metadata.put(Field.SHOW_TAG, video.getShow().getName());

            trackEvent(Type.SHARE, metadata);
        }
    }

    /**
     * Cancels any pending delayed pause segment so that span is covered by this single event
     * instead, then reports from startingPositionInVideo up to endingPositionInVideo. The start
     * marker is not moved here.
     */
    public void traceVideoViewSegmentEvent(PlayerMetaData playerMetaData) {
        Video video = playerMetaData.selectedVideo;
        if (video != null) {
            cancelPendingAction();
            mIsRotating = false;
            // -1 is the ending position; traceSegmentEvent reads it only for scrub events.
            traceSegmentEvent(playerMetaData.endingPositionInVideo, Type.VIDEO_VIEW_SEGMENT, -1, playerMetaData);
        }
    }

    /**
     * Sends two events, and the order matters. The played segment ends at the scrub start; then
     * the start marker moves there, so the scrub event gets video_ts equal to the scrub start and
     * duration end minus start. Playing from 10000 and scrubbing at 25000 back to 5000 gives a
     * segment of 15000 at ts 10000, then a scrub of -20000 at ts 25000.
     */
    public void traceScrubEvent(long startingPositionInVideo, long endingPositionInVideo, PlayerMetaData playerMetaData) {
        mIsRotating = false;

        traceSegmentEvent(startingPositionInVideo, Type.VIDEO_VIEW_SEGMENT, endingPositionInVideo, playerMetaData);

        // Moving the marker before the first call would make that segment's duration zero, and it
        // would be dropped.
        playerMetaData.startingPositionInVideo = startingPositionInVideo;

        traceSegmentEvent(startingPositionInVideo, Type.SCRUB, endingPositionInVideo, playerMetaData);
    }

    /**
     * The pause event goes out at once, but the segment up to the pause position waits one second.
     * Started at 0 and paused at 8000: a resume after half a second cancels it, so the next
     * segment still measures from 0; after two seconds the 0-8000 segment is sent and the start
     * becomes 8000.
     */
    public void tracePauseEvent(final long currentPosition, final PlayerMetaData playerMetaData) {
        delayAction(new Runnable() {
            @Override
            public void run() {
                mIsRotating = false;

                traceSegmentEvent(currentPosition, Type.VIDEO_VIEW_SEGMENT, -1, playerMetaData);

                playerMetaData.startingPositionInVideo = currentPosition;
            }
        });

        tracePauseResumeEvent(Type.PAUSE, playerMetaData);
    }

    /**
     * Cancelling first keeps a short pause from splitting the segment.
     */
    public void traceResumeEvent(PlayerMetaData playerMetaData) {
        cancelPendingAction();

        tracePauseResumeEvent(Type.RESUME, playerMetaData);
    }

    /**
     * The flag is set before the segment call so the segment reports the orientation the video was
     * watched in; the start marker is not moved, and the next screen view will be skipped.
     */
    public void traceOrientationChangeEvent(long currentPosition, PlayerMetaData playerMetaData) {
        mIsRotating = true;
        traceSegmentEvent(currentPosition, Type.VIDEO_VIEW_SEGMENT, -1, playerMetaData);
    }

    /**
     * show must be non-null; its title becomes "shows/" plus the title.
     */
    public void traceUnitTapEvent(Show show, int showPosition) {
        HashMap<String, Object> metadata = new LinkedHashMap<>();

        metadata.put(Field.SCREEN, ScreenType.SHOWS);
        metadata.put(Field.OBJECT_ID, null);
        metadata.put(Field.OBJECT_TITLE, concatShowTag(show.getTitle()));
        metadata.put(Field.OBJECT_TYPE, ObjectType.SCREEN);
        metadata.put(Field.UNIT, Unit.SHOWS);
        metadata.put(Field.POSITION, showPosition);

        trackEvent(Type.UNIT_TAP, metadata);
    }

    /**
     * Session metadata goes to startNewSessionWithMetadata instead of trackEvent, and here it is
     * logged before the call rather than after.
     */
    public void traceSessionEvent() {
        HashMap<String, Object> metadata = new LinkedHashMap<>();
        metadata.put(Field.UA_CHANNEL_ID, getChannelId());
        Set<String> subscriptions = getSubscribedShowsSet();
        boolean isGlobalNotificationSet = isNotificationsEnabled();
        metadata.put(Field.NOTIFICATION_STATUS, isGlobalNotificationSet ? NotificationStatus.OPT_IN : NotificationStatus.OPT_OUT);
        // The subscribed show set is wrapped in a JSONArray so it travels as one list value.
        metadata.put(Field.SUBSCRIPTIONS, new JSONArray(subscriptions));
        if (mIsLoggingEnabled) {
            Timber.d(buildFormattedLogString("startNewSessionWithMetadata", metadata));
        }
        mDustbuster.startNewSessionWithMetadata(metadata);
    }

    /**
     * Delegates directly to Dustbuster.
     */
    public void forceProcessEvents() {
        mDustbuster.forceProcessEvents();
    }

    /**
     * Reads and clears the rotation flag in one step: after a rotation the first screen view is
     * skipped, and the one after it is reported.
     */
    public void traceScreenView(String screenName) {
        boolean previousIsRotating = mIsRotating;
        mIsRotating = false;

        if (!previousIsRotating) {
            HashMap<String, Object> metadata = new LinkedHashMap<>();
            metadata.put(Field.SCREEN, screenName);
            trackEvent(Type.SCREEN_VIEW, metadata);
        }
    }

    /**
     * Notification id and content title are always null; the integer video id is sent as
     * content_id.
     */
    public void traceNotification(String message, String targetUrl, int videoId) {
        HashMap<String, Object> metadata = new LinkedHashMap<>();
        metadata.put(Field.NOTIFICATION_ID, null);
        metadata.put(Field.MESSAGE, message);
        metadata.put(Field.DESTINATION, targetUrl);
        metadata.put(Field.CONTENT_ID, videoId);
        metadata.put(Field.CONTENT_TITLE, null);
        trackEvent(Type.NOTIFICATION, metadata);
    }

    public void traceNotificationInteraction(String message, String targetUrl, String typeOfInteraction, int videoId) {
        HashMap<String, Object> metadata = new LinkedHashMap<>();
        metadata.put(Field.NOTIFICATION_ID, null);
        metadata.put(Field.MESSAGE, message);
        metadata.put(Field.DESTINATION, targetUrl);
        metadata.put(Field.TYPE_OF_INTERACTION, typeOfInteraction);
        metadata.put(Field.CONTENT_ID, videoId);
        metadata.put(Field.CONTENT_TITLE, null);
        trackEvent(Type.NOTIFICATION_INTERACTION, metadata);
    }

    /**
     * bucketName may be null, in which case the bucket key is sent with a null value.
     */
    public void traceNotificationStatusChange(String newStatus, @Nullable String bucketName) {
        HashMap<String, Object> metadata = new LinkedHashMap<>();
        metadata.put(Field.NEW_STATUS, newStatus);
        metadata.put(Field.BUCKET, bucketName);
        metadata.put(Field.UA_CHANNEL_ID, getChannelId());
        trackEvent(Type.NOTIFICATION_STATUS_CHANGE, metadata);
    }

    /**
     * One notification_status_change per show, with the show name as bucket, sent as one batch;
     * the channel id is fetched again for every show, and an empty list sends an empty collection.
     */
    public void traceBatchNotificationStatusChange(String newStatus, @NonNull List<Show> shows) {
        DustbusterEventCollection dustbusterEventCollection = new DustbusterEventCollection();
        for (Show show : shows) {
            Map<String, Object> metadata = new LinkedHashMap<>();
            metadata.put(Field.NEW_STATUS, newStatus);
            metadata.put(Field.BUCKET, show.getName());
            metadata.put(Field.UA_CHANNEL_ID, getChannelId());

            dustbusterEventCollection.addEvent(Type.NOTIFICATION_STATUS_CHANGE, metadata);
        }

        trackEvents(dustbusterEventCollection);

    }

    /**
     * Shared by pause and resume; video_ts comes from playerMetaData.videoTs rather than the
     * segment start marker.
     */
    private void tracePauseResumeEvent(String eventType, PlayerMetaData playerMetaData) {
        Video video = playerMetaData.selectedVideo;
        if (video != null) {
            HashMap<String, Object> metadata = new LinkedHashMap<>();
            metadata.put(Field.SCREEN, playerMetaData.screenNameVideoViewSegment);
            metadata.put(Field.VIDEO_ID, video.getId());
            metadata.put(Field.VIDEO_TITLE, video.getTitle());
            metadata.put(Field.VIDEO_LENGTH, video.getDuration());
            metadata.put(Field.ORIENTATION, getOrientationString());
            metadata.put(Field.PLAY_START_TYPE, PlayType.AUTOPLAY);
            metadata.put(Field.POSITION, playerMetaData.positionInFeed);
            metadata.put(Field.SHOW_TITLE, video.getShow().getTitle());
            metadata.put(Field.SHOW_ID, video.getShow().getId());
            metadata.put(Field.SHOW_TAG, video.getShow().getName());
            metadata.put(Field.VIDEO_TS, playerMetaData.videoTs);
            metadata.put(Field.AUDIO_VOLUME, getAudioMuteState(playerMetaData.isAudioMuted));
            trackEvent(eventType, metadata);
        }
    }

    /**
     * For scrubs the duration is endingPositionInVideo minus currentPosition; otherwise it is
     * currentPosition minus startingPositionInVideo.
     */
    private void traceSegmentEvent(long currentPosition, String eventType, long endingPositionInVideo, PlayerMetaData playerMetaData) {
        Video video = playerMetaData.selectedVideo;

        if (video != null) {
            long segmentDuration;
            if (eventType.equals(Type.SCRUB)) {
                segmentDuration = endingPositionInVideo - currentPosition;
            } else {
                segmentDuration = currentPosition - playerMetaData.startingPositionInVideo;
            }

            // Non-scrub segments are sent only with a positive duration, while scrubs are sent for
            // any non-zero duration, so backward scrubs appear with negative values. A start of
            // 9000 and a current position of 3000 gives -6000, and no segment is sent.
            if ((segmentDuration != 0) && ((segmentDuration >= 0) || (eventType.equals(Type.SCRUB)))) {
                // While rotating, the current orientation is already the new one, so the inverted
                // value is reported instead.
                String orientation = mIsRotating ? getPreviousOrientationString() : getOrientationString();

                HashMap<String, Object> metadata = new LinkedHashMap<>();
                // The carrier name from DeviceInfoUtils is what goes under the cdn key.
                String cdn = DeviceInfoUtils.getCarrierName(mContext);
                String connectionType = DeviceInfoUtils.getConnectionTypeDisplay(mContext);
                metadata.put(Field.SCREEN, playerMetaData.screenNameVideoViewSegment);
                metadata.put(Field.VIDEO_ID, video.getId());
                metadata.put(Field.VIDEO_TITLE, video.getTitle());
                metadata.put(Field.VIDEO_LENGTH, video.getDuration());
                metadata.put(Field.ORIENTATION, orientation);
                metadata.put(Field.PLAY_START_TYPE, PlayType.AUTOPLAY);
                metadata.put(Field.POSITION, playerMetaData.positionInFeed);
                metadata.put(Field.SHOW_TITLE, video.getShow().getTitle());
                metadata.put(Field.SHOW_ID, video.getShow().getId());
                metadata.put(Field.SHOW_TAG, video.getShow().getName());
                // video_ts here is where the segment began, not playerMetaData.videoTs.
                metadata.put(Field.VIDEO_TS, playerMetaData.startingPositionInVideo);
                metadata.put(Field.DURATION, segmentDuration);
                metadata.put(Field.CDN, cdn);
                metadata.put(Field.CONNECTION_TYPE, connectionType);
                metadata.put(Field.AUDIO_VOLUME, getAudioMuteState(playerMetaData.isAudioMuted));

                // A bitrate of 0 leaves the bit_rate key out entirely instead of sending zero.
                if (playerMetaData.bitrate != 0) {
                    metadata.put(Field.BIT_RATE, playerMetaData.bitrate);
                }
                trackEvent(eventType, metadata);
            }
        }

    }

    /**
     * Sends first and logs afterwards, only when logging is on.
     */
    private void trackEvent(String type, Map<String, Object> metadata) {
        mDustbuster.trackEvent(type, metadata);
        if (mIsLoggingEnabled) {
            Timber.d(buildFormattedLogString(type, metadata));
        }
    }

    /**
     * All events of the batch are logged in one Timber call, one formatted block per event, each
     * followed by a newline.
     */
    private void trackEvents(DustbusterEventCollection eventCollection) {
        mDustbuster.trackEvents(eventCollection);
        if (mIsLoggingEnabled) {
            StringBuilder stringBuilder = new StringBuilder();
            for (DustbusterEventCollection.DustbusterCollectionEvent event : eventCollection.getEvents()) {
                stringBuilder.append(buildFormattedLogString(event.getType(), event.getMetadata()));
                stringBuilder.append("\n");
            }
            Timber.d(stringBuilder.toString());
        }
    }

    public static String concatShowTag(String showTitle) {
        return SHOWS_DIR + showTitle;
    }

    /**
     * traceShareVideoEvent passes the video id in as showTitle, e.g. "42" gives "videos/42".
     */
    public static String concatStandAloneVideoTag(String showTitle) {
        return "videos/" + showTitle;
    }


    /**
     * Writes "type: " and the type, then one line per entry as a tab, the key, ": ", the value and
     * a comma, in map insertion order, e.g. "type: screenview\n\tscreen: home,".
     */
    private String buildFormattedLogString(String type, Map<String, Object> metadata) {
        mLogBuffer.setLength(0);
        mLogBuffer.append("type")
                .append(": ")
                .append(type);
        for (Map.Entry<String, Object> pair : metadata.entrySet()) {
            mLogBuffer.append("\n\t")
                    .append(pair.getKey())
                    .append(": ")
                    .append(formatValue(pair.getValue()))
                    .append(",");
        }

        return mLogBuffer.toString();
    }

    /**
     * Empty strings are turned into null so they log as "null"; this affects only the log text,
     * not the metadata sent.
     */
    private Object formatValue(Object value) {
        if (value instanceof String) {
            String stringValue = (String) value;
            return stringValue.isEmpty() ? null : value;
        } else {
            return value;
        }
    }

    /**
     * Null or empty input returns null, and the guard also keeps the string switch from receiving
     * null. Known share targets map to simple names; anything else is returned unchanged.
     */
    public static String convertIntentToApp(String intentPackage) {
        String resultString;
        if (TextUtils.isEmpty(intentPackage)) {
            resultString = null;
        } else {
            switch (intentPackage) {
                case FACEBOOK_INTENT_PACKAGE:
                    resultString = FACEBOOK_SIMPLE_NAME;
                    break;

                case TWITTER_INTENT_PACKAGE:
                    resultString = TWITTER_SIMPLE_NAME;
                    break;

                case PINTEREST_INTENT_PACKAGE:
                    resultString = PINTEREST_SIMPLE_NAME;
                    break;

                case WHATSAPP_INTENT_PACKAGE:
                    resultString = WHATSAPP_SIMPLE_NAME;
                    break;

                case TUMBLR_INTENT_PACKAGE:
                    resultString = TUMBLR_SIMPLE_NAME;
                    break;

                case HANGOUTS_INTENT_PACKAGE:
                    resultString = SMS_SIMPLE_NAME;
                    break;

                case INBOX_INTENT_PACKAGE:
                case GMAIL_INTENT_PACKAGE:
                    resultString = EMAIL_SIMPLE_NAME;
                    break;

                default:
                    resultString = intentPackage;
                    break;

            }
        }
        return resultString;
    }

    /**
     * Queried on each event, so the value reflects the device's orientation at the moment of
     * tracking.
     */
    private String getOrientationString() {
        boolean isPortrait = UIUtils.isPortrait(mContext);
        if (mIsLoggingEnabled) {
            String orientationBucket = isPortrait ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
            Timber.d("Orientation is " + orientationBucket);
        }

        return isPortrait ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
    }

    /**
     * Called only from traceSegmentEvent while mIsRotating is true.
     */
    private String getPreviousOrientationString() {
        // During a rotation the previous orientation is the opposite of the current one
        boolean isPreviousOrientationPortrait = !UIUtils.isPortrait(mContext);
        if (mIsLoggingEnabled) {
            String orientationBucket = isPreviousOrientationPortrait ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
            Timber.d("Previous Orientation is " + orientationBucket);
        }

        return isPreviousOrientationPortrait ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
    }

    private String getAudioMuteState(boolean isAudioMuted) {
        return isAudioMuted ? MuteState.MUTED : MuteState.UNMUTED;
    }

    /**
     * The flag defaults to false, so nothing is logged until this is called with true.
     */
    public void setLoggingEnabled(boolean loggingEnabled) {
        mIsLoggingEnabled = loggingEnabled;
    }

    /**
     * Reads the channel id from the UAirship push manager on each call.
     */
    static String getChannelId() {
        return UAirship.shared().getPushManager().getChannelId();
    }

    static Set<String> getSubscribedShowsSet() {
        return PushNotificationUtils.getSubscribedShows();
    }

    static boolean isNotificationsEnabled() {
        return PushNotificationUtils.isUserNotificationsEnabled();
    }

    /**
     * Event type strings sent to Dustbuster; traceSegmentEvent compares against SCRUB with equals
     * to choose how duration is computed.
     */
    public static final class Type {
        public static final String UNIT_IMPRESSION = "unit_impression";
        public static final String VIDEO_VIEW = "video_view";
        public static final String VIDEO_VIEW_SEGMENT = "video_view_segment";
        public static final String SCREEN_VIEW = "screenview";
        public static final String UNIT_TAP = "unit_tap";
        public static final String PAUSE = "pause";
        public static final String RESUME = "resume";
        public static final String SCRUB = "scrub";
        public static final String NOTIFICATION = "notification";
        public static final String NOTIFICATION_INTERACTION = "notification_interaction";
        public static final String NOTIFICATION_STATUS_CHANGE = "notification_status_change";
        public static final String SHARE = "share";
    }

    /**
     * SHOWS and VIDEOS also trigger the screen-name rewriting in traceShareVideoEvent.
     */
    public static final class ScreenType {
        public static final String HOME = "home";
        public static final String SHOWS = "shows";
        public static final String VIDEOS = "videos";
        public static final String SETTINGS = "settings";
    }

    public static final class ObjectType {
        public static final String SCREEN = "screen";
    }

    public static final class Unit {
        public static final String SHOWS = "shows";
    }

    /**
     * Every playback event built here sets play_start_type to this value.
     */
    static class PlayType {
        public static final String AUTOPLAY = "autoplay";
    }

    public static final class NoticationInteractionType {
        public static final String OPEN = "open";
    }

    /**
     * traceSessionEvent picks one of these from the global notification setting.
     */
    public static final class NotificationStatus {
        public static final String OPT_IN = "opt_in";
        public static final String OPT_OUT = "opt_out";
    }

    public static final class NotificationChangedAction {
        public static final String OPT_IN = "opt_in";
        public static final String OPT_OUT = "opt_out";
    }

    public static final class Orientation {
        public static final String LANDSCAPE = "landscape";
        public static final String PORTRAIT = "portrait";
    }

    public static final class MuteState {
        public static final String MUTED = "muted";
        public static final String UNMUTED = "unmuted";
    }

    /**
     * Metadata keys; POSITION and POSITION_IN_FEED share the string "position", so both write the
     * same key.
     */
    static class Field {
        public static final String OBJECT_TITLE = "object_title";
        public static final String OBJECT_TYPE = "object_type";
        public static final String OBJECT_ID = "object_id";
        public static final String UNIT = "unit";
        public static final String SCREEN = "screen";
        public static final String VIDEO_ID = "video_id";
        public static final String VIDEO_TITLE = "video_title";
        public static final String VIDEO_LENGTH = "video_length";
        public static final String PLAY_START_TYPE = "play_start_type";
        public static final String ORIENTATION = "orientation";
        public static final String SHOW_TITLE = "show_title";
        public static final String SHOW_ID = "show_id";
        public static final String SHOW_TAG = "show_tag";
        public static final String VIDEO_TS = "video_ts";
        public static final String DURATION = "duration";
        public static final String POSITION = "position";
        public static final String CDN = "cdn";
        public static final String BIT_RATE = "bit_rate";
        public static final String NOTIFICATION_ID = "notification_id";
        public static final String MESSAGE = "message";
        public static final String DESTINATION = "destination";
        public static final String CONTENT_ID = "content_id";
        public static final String CONTENT_TITLE = "content_title";
        public static final String TYPE_OF_INTERACTION = "type_of_interaction";
        public static final String UA_CHANNEL_ID = "ua_channel_id";
        public static final String NOTIFICATION_STATUS = "notification_status";
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String NEW_STATUS = "new_status";
        public static final String BUCKET = "bucket";
        public static final String POSITION_IN_FEED = "position";
        public static final String SHARE_BUTTON_LOCATION = "share_button_location";
        public static final String SHARE_ACTIVITY_SOURCE = "share_activity_source";
        public static final String CONNECTION_TYPE = "connection_type";
        public static final String AUDIO_VOLUME = "audio_volume";
        public static final String SHARE_TYPE = "share_type";
        public static final String SHARE_TAP_OUTCOME = "share_tap_outcome";
    }

    /**
     * Values for the shareActivitySourceType argument of traceShareVideoEvent.
     */
    public static class ShareActivitySource {
        public static final String SHARE_SHEET = "share_sheet";
        public static final String ON_SCREEN = "on_screen";
    }

    /**
     * Values for the shareActionButtonLocationType argument of traceShareVideoEvent.
     */
    public static class ShareButtonLocationType {
        public static final String VIDEO_CARD = "video_card";
        public static final String PLAYER_CONTROLS = "player_controls";
    }
}
