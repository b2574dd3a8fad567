package com.velvera.videoapp.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.velvera.videoapp.R;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.Video;
import com.velvera.videoapp.receiver.ShareReceiver;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import timber.log.Timber;

/** Utilities for managing share functionality (standard: system, SMS, and Facebook). */
public class ShareUtil {
    /**
     * Keys and values sent to Branch when a link has to be generated. The canonical prefix plus
     * the video id is used both as the canonical identifier and as the deep link path, so id 42
     * gives "videos/42" in both places.
     */
    private static final String BRANCH_KEY_VIDEO_ID = "video_id";
    private static final String BRANCH_KEY_CANONICAL_PREFIX = "videos/";
    private static final String BRANCH_KEY_FEATURE = "share";
    private static final String BRANCH_KEY_CHANNEL = "branch";
    private static final String BRANCH_KEY_CONTROL_PARAM = "$deeplink_path";

    /**
     * Extra keys for the tracking data carried by the broadcast intent that the chooser fires on
     * API 22 and up. Whatever reads that broadcast must use these exact names.
     */
    public static final String EXTRA_VIDEO_ID = "com.velvera.video.extra.VIDEO_ID";
    public static final String EXTRA_VIDEO_NAME = "com.velvera.video.extra.VIDEO_NAME";
    public static final String EXTRA_VIDEO_LENGTH = "com.velvera.video.extra.VIDEO_LENGTH";
    public static final String EXTRA_SHOW_ID = "com.velvera.video.extra.SHOW_ID";
    public static final String EXTRA_SHOW_TITLE = "com.velvera.video.extra.SHOW_TITLE";
    public static final String EXTRA_FEED_POSITION = "com.velvera.video.extra.FEED_POSITION";
    public static final String EXTRA_SCREEN_TYPE = "com.velvera.video.extra.SCREEN_TYPE";
    /**
     * Used on both the share intent and the receiver intent, always as a long.
     */
    public static final String KEY_VIDEO_TS = "key_video_ts";
    public static final String EXTRA_SHARE_BUTTON_LOCATION = "com.velvera.video.extra.SHARE_BUTTON_LOCATION";

    /**
     * The system share and the SMS share both send plain text made from the title and the link.
     */
    private static final String MIME_TYPE = "text/plain";

    public enum ShareAction {
        FACEBOOK,
        SMS,
        SYSTEM_DEFAULT
    }

    /** A listener which gets called when a {@link ShareUtil} has generated a share link or failed to do so. */
    public static abstract class ShareLinkGeneratedListener {
        /**
         * Goes from false to true in cancel() and is never reset.
         */
        private boolean mIsCanceled;

        /** Marks this listener as 'canceled'. */
        public void cancel() {
            mIsCanceled = true;
        }

        @CallSuper
        public void onShareLinkGenerated(String url) {
            if (mIsCanceled) return;
        }

        @CallSuper
        public void onShareLinkFailed() {
            if (mIsCanceled) return;
        }
    }

    /**
     * Initiate a share event for a specific video.
     *
     * @param context A usable Context object.
     * @param video The Video model to share.
     * @param feedPosition The feed position of the Video (used for tracking).
     * @param screenType The tracking value for the click state of the source screen (used for tracking).
     * @param videoTs The tracking value for the video's timestamp at the time of share (used for tracking).
     * @param shareButtonLocation The tracking value for the location of the share button (used for tracking).
     * @return Whether the share event was initiated or not (true/false).
     */
    public static boolean shareVideo(final Context context, final Video video,
                                     final int feedPosition, final String screenType,
                                     final long videoTs, final String shareButtonLocation) {

        // Becomes true as soon as link lookup starts. Branch may produce the link later, and a
        // failure there is not reported back through this return value.
        boolean shareInitiated = false;

        if (video == null) {
            Timber.e("Unable to share video");
            // A null context only skips the toast here. When video is non-null, context is
            // dereferenced once the link arrives.
            if (context != null) {
                Toast.makeText(context, R.string.sharing_video_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            generateShareUrl(context, video, new ShareLinkGeneratedListener() {
                @Override
                public void onShareLinkGenerated(String url) {
                    super.onShareLinkGenerated(url);
                    // The intent is built only after a URL exists, so the message always contains
                    // a link.
                    context.startActivity(buildSystemShareIntent(context, url, video, feedPosition, screenType, videoTs, shareButtonLocation));
                }

                @Override
                public void onShareLinkFailed() {
                    // The caller has already received true, so the failure is shown here.
                    super.onShareLinkFailed();
                    Toast.makeText(context, R.string.sharing_video_error, Toast.LENGTH_SHORT).show();
                }
            });

            shareInitiated = true;
        }

        return shareInitiated;
    }

    /**
     * Generate a url for a given video.
     *
     * @param context A usable Context object.
     * @param video The Video model to generate a url for.
     * @param listener The ShareLinkGeneratedListener which should receive the url or failure callback.
     */
    public static void generateShareUrl(@NonNull final Context context, @NonNull final Video video, @NonNull final ShareLinkGeneratedListener listener) {
        // A stored platform URL is preferred. A Branch short link is generated only when the video
        // has none, so the listener runs synchronously on the first path and later, from Branch's
        // callback, on the second.
        String url = findPriorityShareUrlFromVideo(video);

        // If we were unable to find a viable URL then generate one
        if (!TextUtils.isEmpty(url)) {
            listener.onShareLinkGenerated(url);
        } else {
            generateBranchIOShareUrl(context, video, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    // A listener canceled while the link was being created gets no callback.
                    if (listener.mIsCanceled) return;
                    // Any non-null error counts as a failure, even if a url was also returned.
                    if (error != null) {
                        Timber.e("Error attempting to create a short URL");
                        listener.onShareLinkFailed();
                    } else {
                        Timber.d("Branch link created: %s", url);
                        listener.onShareLinkGenerated(url);
                    }
                }
            });
        }
    }

    /**
     * Initiate a share event for a specific video using Facebook.
     *
     * @param context A usable Context object.
     * @param video The Video model to share on Facebook.
     * @param screenType The tracking value for the click state of the source screen (used for tracking).
     * @param videoTs The tracking value for the video's timestamp at the time of share (used for tracking).
     */
    public static void shareVideoOnFacebook(final Context context, final Video video,
                                            final String screenType, final long videoTs) {

        // Facebook checks the video's own Facebook URL before the general order, in which YouTube
        // comes first.
        String url = findPriorityFacebookShareUrlFromVideo(video);

        if (!TextUtils.isEmpty(url)) {
            // There was a viable url so share it
            shareVideoOnFacebook(context, url);
            // Tracking happens only after a URL was found or generated. When Branch fails, nothing
            // is shared or tracked.
            Analytics.getInstance().trackActionShareEvent(
                    "facebook",
                    video.getId(),
                    video.getTitle(),
                    screenType,
                    videoTs,
                    "video_card",
                    "on_screen");

        } else {
            generateBranchIOShareUrl(context, video, new Branch.BranchLinkCreateListener() {
                @Override
                public void onLinkCreate(String url, BranchError error) {
                    if (error != null) {
                        // Only logged. The user gets no feedback when the link can't be created.
                        Timber.e("Error attempting to create a short URL : " + error);
                    } else {
                        Timber.d("Branch link created: %s", url);
                        shareVideoOnFacebook(context, url);
                        Analytics.getInstance().trackActionShareEvent(
                                "facebook",
                                video.getId(),
                                video.getTitle(),
                                screenType,
                                videoTs,
                                "video_card",
                                "on_screen");
                    }
                }
            });
        }
    }

    /** Initiate a share event for a specific video using Facebook. */
    private static void shareVideoOnFacebook(Context context, String url) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();

        // The cast requires context to be an Activity. An application or service context throws
        // ClassCastException.
        ShareDialog.show(((Activity) context), content);
    }

    /** Find the highest priority facebook share url available for given Video, returns null if unavailable. */
    @Nullable
    static String findPriorityFacebookShareUrlFromVideo(@NonNull Video video) {
        if (!TextUtils.isEmpty(video.getFacebookVideoUrl())) {
            return video.getFacebookVideoUrl();
        } else {
            return findPriorityShareUrlFromVideo(video);
        }
    }

    /** Find the highest priority share url available for a given Video, returns null if unavailable. */
    @Nullable
    static String findPriorityShareUrlFromVideo(@NonNull Video video) {
        // Priority order is YouTube, Facebook, Vine, Instagram, and the first non-empty one wins.
        // Returns null when all are null or empty.
        String shareUrl = null;

        if (!TextUtils.isEmpty(video.getYoutubeVideoUrl())) {
            shareUrl = video.getYoutubeVideoUrl();
        } else if (!TextUtils.isEmpty(video.getFacebookVideoUrl())) {
            shareUrl = video.getFacebookVideoUrl();
        } else if (!TextUtils.isEmpty(video.getVineVideoUrl())) {
            shareUrl = video.getVineVideoUrl();
        } else if(!TextUtils.isEmpty(video.getInstagramVideoUrl())) {
            shareUrl = video.getInstagramVideoUrl();
        }

        return shareUrl;
    }

    /**
     * Generates/builds a BranchUniversalObject for this Video and passes back a short url.
     *
     * @param context A usable Context object.
     * @param video The Video model to generate a Branch.io short url with.
     * @param listener A Branch.BranchLinkCreateListener to receive the success or failure callback.
     */
    static void generateBranchIOShareUrl(@NonNull final Context context, @NonNull final Video video, @NonNull final Branch.BranchLinkCreateListener listener) {
        // For id 42 the canonical identifier is "videos/42". The same value goes into
        // $deeplink_path, so the link routes to that video.
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier(BRANCH_KEY_CANONICAL_PREFIX + video.getId())
                .setTitle(video.getTitle())
                .setContentDescription(context.getString(R.string.sharing_content_description))
                .setContentImageUrl(video.getThumbnailUrl())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata(BRANCH_KEY_VIDEO_ID, video.getId());

        LinkProperties linkProperties = new LinkProperties()
                .setChannel(BRANCH_KEY_CHANNEL)
                .setFeature(BRANCH_KEY_FEATURE)
                .addControlParameter(BRANCH_KEY_CONTROL_PARAM, BRANCH_KEY_CANONICAL_PREFIX + video.getId());

        // Asynchronous. The listener receives either the short URL or a BranchError.
        branchUniversalObject.generateShortUrl(context, linkProperties, listener);
    }


    /** Initiate a share event for a specific video using SMS. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void shareSms(@NonNull final Context context, @NonNull final Video video,
                                final String screenType, final long videoTs) {

        generateShareUrl(context, video, new ShareLinkGeneratedListener() {
            @Override
            public void onShareLinkGenerated(String url) {
                super.onShareLinkGenerated(url);

                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType(MIME_TYPE);
                sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_message_template, video.getTitle(), url));
                // With no default SMS app the package stays unset, and the system resolves the
                // intent among any apps that accept plain text.
                final String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
                if (!TextUtils.isEmpty(defaultSmsPackage)) {
                    sendIntent.setPackage(defaultSmsPackage);
                }
                try {
                    context.startActivity(sendIntent);

                    // Tracked only when startActivity returned without throwing.
                    Analytics.getInstance().trackActionShareEvent(
                            "sms",
                            video.getId(),
                            video.getTitle(),
                            screenType,
                            videoTs,
                            "video_card",
                            "on_screen");

                } catch (ActivityNotFoundException e) {
                    // When no app handles the intent, this only logs and nothing is tracked.
                    Timber.e(e, "Unable to launch activity for SMS share action.");
                }
            }

            @Override
            public void onShareLinkFailed() {
                super.onShareLinkFailed();
                Timber.e("An error occurred while generating a share link.");
            }
        });

    }

    /** Build a system share chooser Intent, with share tracking through a receiver where the OS version supports it. */
    private static Intent buildSystemShareIntent(@NonNull Context context, @NonNull String selectedShareUrl,
                                                 @NonNull Video video, int feedPosition, String screenType,
                                                 long videoTs, String shareButtonLocation)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(MIME_TYPE);

        String shareMessage = context.getString(R.string.share_message_template, video.getTitle(), selectedShareUrl);

        intent.putExtra(Intent.EXTRA_SUBJECT, video.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.putExtra(KEY_VIDEO_TS, videoTs);

        Intent chooser = null;

        // From API 22 the chooser can notify a receiver of the chosen target,
        // so tracking happens there; older versions track right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The receiver intent repeats the subject and text and carries all tracking extras,
            // because the chooser hands back only this intent's data once a target is picked.
            Intent shareReceiver = new Intent(context, ShareReceiver.class);
            shareReceiver.putExtra(Intent.EXTRA_SUBJECT, video.getTitle());
            shareReceiver.putExtra(Intent.EXTRA_TEXT, shareMessage);

            shareReceiver.putExtra(EXTRA_VIDEO_ID, video.getId());
            shareReceiver.putExtra(EXTRA_VIDEO_NAME, video.getTitle());
            shareReceiver.putExtra(EXTRA_VIDEO_LENGTH, video.getDuration());

            Show show = video.getShow();
            // The show extras are absent when the video has no show, so a reader must allow for
            // missing keys.
            if (show != null) {
                shareReceiver.putExtra(EXTRA_SHOW_ID, show.getId());
                shareReceiver.putExtra(EXTRA_SHOW_TITLE, show.getTitle());
            }

            shareReceiver.putExtra(EXTRA_FEED_POSITION, feedPosition);
            shareReceiver.putExtra(EXTRA_SCREEN_TYPE, screenType);
            shareReceiver.putExtra(KEY_VIDEO_TS, videoTs);
            shareReceiver.putExtra(EXTRA_SHARE_BUTTON_LOCATION, shareButtonLocation);

            // With request code 0 and FLAG_UPDATE_CURRENT, every share reuses one PendingIntent
            // and overwrites its extras. Only the latest share's data is delivered.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, shareReceiver,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Android 5.1 (Lollipop) MR1 (22)
            chooser = Intent.createChooser(intent, context.getString(R.string.sharing_chooser_title), pendingIntent.getIntentSender());
        } else {
            // Before API 22 the chosen target can't be known. The share is tracked here with a
            // null platform and "share_sheet", even if the user then dismisses the chooser.
            Analytics.getInstance().trackActionShareEvent(
                    null,
                    video.getId(),
                    video.getTitle(),
                    screenType,
                    videoTs,
                    shareButtonLocation,
                    "share_sheet");

            // Other normal devices get the old chooser
            chooser = Intent.createChooser(intent, context.getString(R.string.sharing_chooser_title));
        }

        return chooser;
    }
}
