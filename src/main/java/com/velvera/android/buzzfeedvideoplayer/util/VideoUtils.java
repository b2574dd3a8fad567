/*
 * Converts BuzzFeedVideoInfo to and from a Bundle, and picks a RendererBuilder for a video.
 * Main-video fields go under flat keys. The playlist is serialized as a JSON array string under
 * one key and read back with the same field names; absent optional fields are skipped.
 * getRendererBuilderFromVideo chooses the high- or low-quality URI and builds an HLS or extractor
 * renderer from the video's type. computeVideoStartPosition returns the selected video's playlist
 * index, matched by id.
 */
package com.velvera.android.buzzfeedvideoplayer.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvera.android.buzzfeedvideoplayer.R;
import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideo;
import com.velvera.android.buzzfeedvideoplayer.model.BuzzFeedVideoInfo;
import com.velvera.android.buzzfeedvideoplayer.player.VideoType;
import com.velvera.android.buzzfeedvideoplayer.player.renderers.ExtractorRendererBuilder;
import com.velvera.android.buzzfeedvideoplayer.player.renderers.HlsRendererBuilder;
import com.velvera.android.buzzfeedvideoplayer.player.renderers.RendererBuilder;
import com.google.android.exoplayer.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoUtils {

    private static final String TAG = LogUtils.makeLogTag(VideoUtils.class);

    /**
     * Holds the JSON array string of the playlist; writer and reader must use the same key.
     */
    private static final String KEY_PLAYLIST = "video-playlist";

    public static Bundle videoInfoToBundle(final BuzzFeedVideoInfo video) {
        // Null in gives null out, matching bundleToVideoInfo.
        if (video == null) {
            return null;
        }

        final BuzzFeedVideo mainVideo = video.getVideo();
        final Bundle wrapper = new Bundle();

        // Without a main video, the bundle holds only the playlist, and reading it back builds a
        // main video from defaults.
        if (mainVideo != null) {
            wrapper.putString("video-id", mainVideo.getId());
            wrapper.putString("video-title", mainVideo.getTitle());
            wrapper.putString("video-show-id", mainVideo.getShowId());
            wrapper.putString("video-show-title", mainVideo.getShowTitle());
            wrapper.putString("video-uri", mainVideo.getUri());
            wrapper.putString("video-thumbnail-uri", mainVideo.getThumbnailUri());
            wrapper.putString("youtube-uri", mainVideo.getYouTubeUri());
            wrapper.putString("facebook-uri", mainVideo.getFacebookUri());
            wrapper.putString("instagram-uri", mainVideo.getInstagramUri());
            wrapper.putString("vine-uri", mainVideo.getVineUri());
            wrapper.putString("video-parent-playlist-id", mainVideo.getParentPlaylistId());
            // The type is stored as its numeric id in string form, and the reader turns it back
            // with Integer.parseInt.
            wrapper.putString("video-type", String.valueOf(mainVideo.getType().id));
            wrapper.putLong("video-start-position", mainVideo.getStartPosition());
            wrapper.putBoolean("video-loop-playback", mainVideo.isLoopPlaybackEnabled());
            wrapper.putInt("video-loop-count", mainVideo.getLoopCount());
            wrapper.putLong("video-duration", mainVideo.getDuration());
        }

        final List<BuzzFeedVideo> videoPlaylist = video.getPlaylist();
        // A null or empty playlist writes no key, so reading back gives a null playlist, not an
        // empty list.
        if (videoPlaylist != null && videoPlaylist.size() > 0) {
            try {
                final JSONArray jsonArray = new JSONArray();
                for (BuzzFeedVideo playListVideo : videoPlaylist) {
                    final JSONObject obj = new JSONObject();
                    // JSONObject.put with a null value removes the key instead of storing it, so
                    // absent fields are dropped here; the reader checks them with has().
                    obj.put("video-id", playListVideo.getId());
                    obj.put("video-title", playListVideo.getTitle());
                    obj.put("video-show-id", playListVideo.getShowId());
                    obj.put("video-show-title", playListVideo.getShowTitle());
                    obj.put("video-uri", playListVideo.getUri());
                    obj.put("youtube-uri", playListVideo.getYouTubeUri());
                    obj.put("facebook-uri", playListVideo.getFacebookUri());
                    obj.put("instagram-uri", playListVideo.getInstagramUri());
                    obj.put("vine-uri", playListVideo.getVineUri());
                    obj.put("video-thumbnail-uri", playListVideo.getThumbnailUri());
                    obj.put("video-parent-playlist-id", playListVideo.getParentPlaylistId());
                    obj.put("video-type", String.valueOf(playListVideo.getType().id));
                    obj.put("video-start-position", playListVideo.getStartPosition());
                    obj.put("video-loop-playback", playListVideo.isLoopPlaybackEnabled());
                    obj.put("video-loop-count", playListVideo.getLoopCount());
                    obj.put("video-duration", playListVideo.getDuration());
                    jsonArray.put(obj);
                }
                // Written only after every entry succeeds. A JSONException leaves no playlist key,
                // but the main-video fields are still returned.
                wrapper.putString(KEY_PLAYLIST, jsonArray.toString());
            } catch (JSONException e) {
                LogUtils.LOGE(TAG, "videoInfoToBundle(): Failed to convert Playlist to json", e);
            }
        }

        return wrapper;
    }

    public static BuzzFeedVideoInfo bundleToVideoInfo(final Bundle wrapper) {
        if (wrapper == null) {
            return null;
        }
        // A missing id falls back to "", while the URI may come back null.
        final BuzzFeedVideo mainVideo =
                new BuzzFeedVideo.Builder(wrapper.getString("video-id", ""),
                        wrapper.getString("video-uri"))
                        .withTitle(wrapper.getString("video-title"))
                        .withShowId(wrapper.getString("video-show-id"))
                        .withShowTitle(wrapper.getString("video-show-title"))
                        .withThumbnailUri(wrapper.getString("video-thumbnail-uri"))
                        .withYouTubeUri(wrapper.getString("youtube-uri"))
                        .withFaceBookUri(wrapper.getString("facebook-uri"))
                        .withInstagramUri(wrapper.getString("instagram-uri"))
                        .withVineUri(wrapper.getString("vine-uri"))
                        .withParentPlaylistId(wrapper.getString("video-parent-playlist-id"))
                        .withType(VideoType.getVideoTypeFromId(Integer.parseInt(
                                wrapper.getString("video-type", "-1"))))
                        .withStartPosition(wrapper.getLong("video-start-position"))
                        .withLoopPlaybackEnabled(wrapper.getBoolean("video-loop-playback"))
                        .withLoopPlaybackCount(wrapper.getInt("video-loop-count"))
                        .withDuration(wrapper.getLong("video-duration"))
                        .build();

        List<BuzzFeedVideo> playlist = null;
        // Without the key, the playlist stays null.
        if (wrapper.getString(KEY_PLAYLIST) != null) {
            try {
                final JSONArray jsonArray = new JSONArray(wrapper.getString(KEY_PLAYLIST));
                // Created before the loop, so an empty array yields an empty list. A JSONException
                // partway through keeps the entries built so far.
                playlist = new ArrayList<BuzzFeedVideo>();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The cast assumes every array element is a JSON object, as
                        // videoInfoToBundle writes them.
                        final JSONObject obj = (JSONObject) jsonArray.get(i);
                        // Id and URI are required: getString throws JSONException when either is
                        // absent, and that is caught below.
                        final BuzzFeedVideo.Builder builder =
                                new BuzzFeedVideo.Builder(obj.getString("video-id"),
                                        obj.getString("video-uri"));
                        if (obj.has("video-title")) {
                            builder.withTitle(obj.getString("video-title"));
                        }
                        if (obj.has("video-show-id")) {
                            builder.withShowId(obj.getString("video-show-id"));
                        }
                        if (obj.has("video-show-title")) {
                            builder.withShowTitle(obj.getString("video-show-title"));
                        }
                        if (obj.has("video-thumbnail-uri")) {
                            builder.withThumbnailUri(obj.getString("video-thumbnail-uri"));
                        }
                        if (obj.has("youtube-uri")) {
                            builder.withYouTubeUri(obj.getString("youtube-uri"));
                        }
                        if (obj.has("facebook-uri")) {
                            builder.withFaceBookUri(obj.getString("facebook-uri"));
                        }
                        if (obj.has("vine-uri")) {
                            builder.withVineUri(obj.getString("vine-uri"));
                        }
                        if (obj.has("instagram-uri")) {
                            builder.withInstagramUri(obj.getString("instagram-uri"));
                        }
                        if (obj.has("video-parent-playlist-id")) {
                            builder.withParentPlaylistId(obj.getString("video-parent-playlist-id"));
                        }
                        if (obj.has("video-type")) {
                            // The type was written as a string, so it is read with getString and
                            // parsed to an int.
                            builder.withType(VideoType.getVideoTypeFromId(Integer.parseInt(
                                    obj.getString("video-type"))));
                        }
                        if (obj.has("video-loop-playback")) {
                            builder.withLoopPlaybackEnabled(obj.getBoolean("video-loop-playback"));
                        }
                        if (obj.has("video-loop-count")) {
                            builder.withLoopPlaybackCount(obj.getInt("video-loop-count"));
                        }
                        if (obj.has("video-start-position")) {
                            builder.withStartPosition(obj.getLong("video-start-position"));
                        }
                        if (obj.has("video-duration")) {
                            builder.withDuration(obj.getLong("video-duration"));
                        }
                        playlist.add(builder.build());
                    }
                }
            } catch (JSONException e) {
                LogUtils.LOGE(TAG, "Failed to build playlist from the wrapper bundle", e);
            }
        }

        // The playlist may be null, empty or partial, depending on the branches above.
        return new BuzzFeedVideoInfo(mainVideo, playlist);
    }

    public static RendererBuilder getRendererBuilderFromVideo(final Context context,
            final BuzzFeedVideo video) {
        // Defaults: the low-quality URI when one exists, and no bitrate cap.
        return getRendererBuilderFromVideo(context, video, false,
                NetUtils.BitrateLimit.UNLIMITED);
    }

    public static RendererBuilder getRendererBuilderFromVideo(final Context context,
            final BuzzFeedVideo video,
            final boolean useHighQualityStream,
            final NetUtils.BitrateLimit bitrateLimit) {
        // A video with no main URI gives null, which callers must handle.
        if (video == null || TextUtils.isEmpty(video.getUri())) {
            return null;
        }

        final String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        final VideoType contentType = video.getType();
        final String contentUri;
        if (useHighQualityStream) {
            contentUri = video.getUri();
        } else {
            // The low-quality path falls back to the main URI when no low-quality one is set.
            contentUri = TextUtils.isEmpty(video.getUriLowQuality())
                    ? video.getUri() : video.getUriLowQuality();
        }
        LogUtils.LOGD(TAG, "Generating RendererBuilder: streamQuality=[" + (useHighQualityStream
                ? "HIGH"
                : "LOW")
                + "]\t, uri=" + contentUri
                + ", bitrateLimit=" + bitrateLimit);

        RendererBuilder rendererBuilder;
        switch (contentType) {
            case HLS:
                // Only the HLS path receives the bitrate cap; the extractor path ignores it.
                rendererBuilder = new HlsRendererBuilder(context, userAgent,
                        contentUri, bitrateLimit.limit);
                break;
            case OTHER:
                rendererBuilder = new ExtractorRendererBuilder(context, userAgent,
                        Uri.parse(contentUri));
                break;
            default:
                // Any type other than HLS or OTHER throws instead of returning a builder.
                throw new IllegalStateException("Unsupported type: " + Uri.parse(contentUri));
        }
        return rendererBuilder;
    }

    /**
     * Compute the start position for the current video in the playlist, by iterating over
     * {@param videoPlaylist} and find the matching id with the {@param selectedVideo}.
     *
     * @param videoPlaylist Playlist that the selected video belongs to.
     * @param selectedVideo The video that currently being selected.
     * @return The start position of the video based on the position on the playlist, otherwise
     *         the first element.
     */
    public static int computeVideoStartPosition(final List<BuzzFeedVideo> videoPlaylist,
            final BuzzFeedVideo selectedVideo) {
        // Find the correct start window number.
        int startWindow = 0;
        // A null playlist, or a selected video that is null or has an empty id, gives 0.
        if (videoPlaylist != null && isValidVideo(selectedVideo)) {
            for (int i = 0; i < videoPlaylist.size(); i++) {
                // The first match wins. With ids [a, b, c], selecting b returns 1, selecting d
                // returns 0, and a duplicated id resolves to its lowest index.
                if (selectedVideo.getId().equals(videoPlaylist.get(i).getId())) {
                    startWindow = i;
                    break;
                }
            }
        }
        return startWindow;
    }

    public static boolean isValidVideo(final BuzzFeedVideo selectedVideo) {
        // Requires a non-null video with a non-empty id; computeVideoStartPosition relies on this
        // before calling getId().equals.
        return selectedVideo != null && !TextUtils.isEmpty(selectedVideo.getId());
    }

}
