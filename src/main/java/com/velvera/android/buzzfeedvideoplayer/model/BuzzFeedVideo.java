/*
 * Describes one playable video as a mostly immutable value. The nested Builder checks the two
 * required fields, fills defaults for the rest and hands itself to the private constructor, which
 * copies every field. After build, only the start position and the looping flag can change,
 * through their setters, so a player can record where playback resumes and whether it is looping.
 * Standalone and promoted status are not stored; they are computed from the stored strings on each
 * call.
 */
package com.velvera.android.buzzfeedvideoplayer.model;

import android.text.TextUtils;

import com.velvera.android.buzzfeedvideoplayer.player.VideoType;

public class BuzzFeedVideo {

    /**
     * Loop count used when the builder is never given one through withLoopPlaybackCount.
     */
    private static final int DEFAULT_LOOP_COUNT = 100;
    /**
     * Default width-to-height ratio, 16/9 ≈ 1.778, used unless withAspectRatio overrides it.
     */
    private static final float DEFAULT_ASPECT_RATIO = 16f / 9f;

    /**
     * Public string keys, one per video attribute. This class never looks them up, so any mapping
     * from these keys to fields lives with the code that uses them.
     */
    public static final String KEY_ID = "video-id";
    public static final String KEY_TYPE = "video-type";
    public static final String KEY_TITLE = "video-title";
    public static final String KEY_SHOW_ID = "video-show-id";
    public static final String KEY_SHOW_TITLE = "video-show-title";
    public static final String KEY_URI = "video-uri";
    public static final String KEY_THUMBNAIL_URI = "video-thumbnail-uri";
    public static final String KEY_YOUTUBE_URI = "youtube-uri";
    public static final String KEY_FACEBOOK_URI = "facebook-uri";
    public static final String KEY_INSTAGRAM_URI = "instagram-uri";
    public static final String KEY_VINE_URI = "vine-uri";
    public static final String KEY_PARENT_PLAYLIST_ID = "video-parent-playlist-id";
    public static final String KEY_START_POSITION = "video-start-position";
    public static final String KEY_LOOP_COUNT = "video-loop-count";
    public static final String KEY_LOOP_PLAYBACK = "video-loop-playback";
    public static final String KEY_ASPECT_RATIO = "video-aspect-ratio";
    public static final String KEY_DURATION = "video-duration";
    public static final String KEY_SPONSOR_NAME = "video-sponsor-name";
    public static final String KEY_SPONSOR_ICON_URI = "video-sponsor-icon-uri";

    private final String mId;
    private final VideoType mType;
    private final String mTitle;
    private String mShowId;
    private final String mShowTitle;
    private final String mUri;
    private final String mUriLowQuality;
    private final String mThumbnailUri;
    private final String mYouTubeUri;
    private final String mFacebookUri;
    private final String mInstagramUri;
    private final String mVineUri;
    private final String mParentPlaylistId;
    private final boolean mLoopPlayback;
    private final int mLoopCount;
    private final long mDuration;
    private final String mSponsorName;
    private final String mSponsorType;
    private final String mSponsorIconUri;
    private final float mAspectRatio;

    /**
     * Mutable playback state. The start position can be changed or reset after build. The looping
     * flag starts false, is only set through setIsLooping and is never touched by the builder.
     */
    private long mStartPosition;
    private boolean mIsLooping = false;

    /**
     * Copies each builder field once and keeps no reference to the builder, so later builder calls
     * do not affect a video already built.
     */
    private BuzzFeedVideo(Builder builder) {
        mId = builder.id;
        mType = builder.type;
        mTitle = builder.title;
        mShowId = builder.showId;
        mShowTitle = builder.showTitle;
        mUri = builder.uri;
        mUriLowQuality = builder.uriLowQuality;
        mYouTubeUri = builder.youTubeUri;
        mFacebookUri = builder.facebookUri;
        mInstagramUri = builder.instagramUri;
        mVineUri = builder.vineUri;
        mThumbnailUri = builder.thumbnailUri;
        mParentPlaylistId = builder.parentPlaylistId;
        mStartPosition = builder.startPosition;
        mLoopPlayback = builder.loopPlayback;
        mLoopCount = builder.loopCount;
        mDuration = builder.duration;
        mAspectRatio = builder.aspectRatio;
        mSponsorName = builder.sponsorName;
        mSponsorType = builder.sponsorType;
        mSponsorIconUri = builder.sponsorIconUri;
    }

    public String getId() {
        return mId;
    }

    public VideoType getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getShowId() {
        return mShowId;
    }

    public String getShowTitle() {
        return mShowTitle;
    }

    public String getUri() {
        return mUri;
    }

    public String getUriLowQuality() {
        return mUriLowQuality;
    }

    public String getYouTubeUri() {
        return mYouTubeUri;
    }

    public String getFacebookUri() {
        return mFacebookUri;
    }

    public String getInstagramUri() {
        return mInstagramUri;
    }

    public String getVineUri() {
        return mVineUri;
    }

    public String getThumbnailUri() {
        return mThumbnailUri;
    }

    public String getParentPlaylistId() {
        return mParentPlaylistId;
    }

    public long getStartPosition() {
        return mStartPosition;
    }

    public void setStartPosition(long startPosition) {
        mStartPosition = startPosition;
    }

    /**
     * Sets the start position back to 0, the same value the builder uses by default.
     */
    public void resetStartPosition() {
        mStartPosition = 0;
    }

    /**
     * True when the parent playlist id is null or empty. Through the builder, this means
     * withParentPlaylistId was never called or was given null or "", which the builder stores as
     * "".
     */
    public boolean isStandaloneVideo() {
        return TextUtils.isEmpty(mParentPlaylistId);
    }

    public boolean isLoopPlaybackEnabled() {
        return mLoopPlayback;
    }

    public int getLoopCount() {
        return mLoopCount;
    }

    public void setIsLooping(boolean looping) {
        mIsLooping = looping;
    }

    public boolean isLooping() {
        return mIsLooping;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Promoted status depends on the sponsor name alone: "" or null gives false and any non-empty
     * name gives true, whatever sponsor type or icon is set.
     */
    public boolean getIsPromoted() {
        return !TextUtils.isEmpty(mSponsorName);
    }

    public String getSponsorName() {
        return mSponsorName;
    }

    public String getSponsorType() {
        return mSponsorType;
    }

    public String getSponsorIconUri() {
        return mSponsorIconUri;
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Collects optional fields with defaults before build(). Each setter returns this so calls can
     * chain. Each build() makes a new video from the current values, so one builder can produce
     * several videos.
     */
    public static class Builder {

        private final String id;
        private final String uri;

        /**
         * Most optional strings default to "" so their getters return empty text rather than null.
         * The four social URIs below have no default and stay null unless set, and duration
         * defaults to 0.
         */
        private String uriLowQuality = "";
        private VideoType type = VideoType.NONE;
        private String title = "";
        private String showId = "";
        private String showTitle = "";
        private String thumbnailUri = "";
        private String parentPlaylistId = "";
        private String youTubeUri;
        private String facebookUri;
        private String instagramUri;
        private String vineUri;
        private long startPosition = 0L;
        private boolean loopPlayback = false;
        private int loopCount = DEFAULT_LOOP_COUNT;
        private long duration;
        private String sponsorName = "";
        private String sponsorType = "";
        private String sponsorIconUri = "";
        private float aspectRatio = DEFAULT_ASPECT_RATIO;

        /**
         * Builder constructor.
         * @param id Required - Id of the video.
         * @param uri Required - Uri of the video stream.
         */
        public Builder(String id, String uri) {
            // Rejects an id or uri that is null or empty, since TextUtils.isEmpty is true for
            // either, so every built video has a non-empty id and stream uri.
            if (TextUtils.isEmpty(id)
                    || TextUtils.isEmpty(uri)) {
                throw new IllegalArgumentException("Required parameters can't be null.");
            }

            this.id = id;
            this.uri = uri;
        }

        public Builder withUriLowQuality(String uriLowQuality) {
            this.uriLowQuality = uriLowQuality;
            return this;
        }

        public Builder withType(VideoType type) {
            this.type = type;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withShowId(String showId) {
            this.showId = showId;
            return this;
        }

        public Builder withShowTitle(String showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public Builder withThumbnailUri(String thumbnailUri) {
            this.thumbnailUri = thumbnailUri;
            return this;
        }

        public Builder withParentPlaylistId(String playlistId) {
            // Turns null into "" so isStandaloneVideo and any caller comparing the id see a single
            // empty form.
            this.parentPlaylistId = TextUtils.isEmpty(playlistId) ? "" : playlistId;
            return this;
        }

        /**
         * Stored as given, with no range check against the duration.
         */
        public Builder withStartPosition(long startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public Builder withYouTubeUri(String youTubeUri) {
            this.youTubeUri = youTubeUri;
            return this;
        }

        public Builder withFaceBookUri(String faceBookUri) {
            this.facebookUri = faceBookUri;
            return this;
        }

        public Builder withInstagramUri(String instagramUri) {
            this.instagramUri = instagramUri;
            return this;
        }

        public Builder withVineUri(String vineUri) {
            this.vineUri = vineUri;
            return this;
        }

        public Builder withLoopPlaybackEnabled(boolean loopPlayback) {
            this.loopPlayback = loopPlayback;
            return this;
        }

        /**
         * Stored as given and not tied to withLoopPlaybackEnabled, so a count is kept even when
         * loop playback is off.
         */
        public Builder withLoopPlaybackCount(int loopPlaybackCount) {
            this.loopCount = loopPlaybackCount;
            return this;
        }

        public Builder withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder withAspectRatio(float aspectRatio) {
            this.aspectRatio = aspectRatio;
            return this;
        }

        public Builder withSponsorName(String sponsorName) {
            this.sponsorName = sponsorName;
            return this;
        }

        public Builder withSponsorType(String sponsorType) {
            this.sponsorType = sponsorType;
            return this;
        }

        public Builder withSponsorIconUri(String sponsorIconUri) {
            this.sponsorIconUri = sponsorIconUri;
            return this;
        }

        public BuzzFeedVideo build() {
            return new BuzzFeedVideo(this);
        }
    }
}
