/*
 * Builds renderers for an HLS stream in two stages. buildRenderers creates an
 * AsyncRendererBuilder, which fetches the playlist once on the player's main looper. On success,
 * it builds video, audio, text and ID3 metadata renderers and passes them, along with a
 * LimitingBandwidthMeter, to the player's onRenderers; on failure, it reports through
 * onRenderersError. cancel flags the pending builder so that a late playlist callback does
 * nothing. The bitrate limit is held in the meter, so it can still be changed after the build has
 * started.
 */
package com.velvera.android.buzzfeedvideoplayer.player.renderers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.velvera.android.buzzfeedvideoplayer.BuzzFeedVideoPlayerConfig;
import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;
import com.velvera.android.buzzfeedvideoplayer.player.FixedMediaCodecVideoTrackRenderer;
import com.velvera.android.buzzfeedvideoplayer.player.LimitingBandwidthMeter;
import com.velvera.android.buzzfeedvideoplayer.util.DevicePlaybackInfo;
import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.util.List;

/**
 * A {@link RendererBuilder} that builds renderers for streaming
 * from HLS (i.e. files with the ".m3u8" file extension).
 */
public final class HlsRendererBuilder implements RendererBuilder {

    /**
     * 64 * 1024 = 65536 bytes per allocation, shared by every HLS sample source through one
     * allocator.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Buffer size for the main video/audio source: 256 * 65536 = 16,777,216 bytes.
     */
    private static final int MAIN_BUFFER_SEGMENTS = 256;
    /**
     * Buffer size for the WebVTT source: 2 * 65536 = 131,072 bytes.
     */
    private static final int TEXT_BUFFER_SEGMENTS = 2;

    private final Context mContext;
    private final String mUserAgent;
    private final String mUrl;

    /**
     * Seeds each new AsyncRendererBuilder's meter. After construction it is only updated by
     * setBitrateLimit while a builder exists.
     */
    private long mBitrateLimit;

    /**
     * The in-flight builder, which cancel and setBitrateLimit forward to. It is null before the
     * first build and after cancel.
     */
    private AsyncRendererBuilder mCurrentAsyncBuilder;

    public HlsRendererBuilder(Context context, String userAgent, String url, long bitrateLimit) {
        mContext = context;
        mUserAgent = userAgent;
        mUrl = url;
        mBitrateLimit = bitrateLimit;
    }

    @Override
    public void buildRenderers(final BuzzFeedVideoPlayer player) {
        // Each call creates a fresh builder with its own playlist fetcher and meter, limited by
        // the current mBitrateLimit.
        mCurrentAsyncBuilder = new AsyncRendererBuilder(mContext, mUserAgent, mUrl, player, mBitrateLimit);
        mCurrentAsyncBuilder.init();
    }

    @Override
    public void cancel() {
        // The builder is only flagged, so a load already in progress still finishes, but its
        // callbacks return early. Clearing the reference makes later setBitrateLimit calls no-ops
        // until the next build.
        if (mCurrentAsyncBuilder != null) {
            mCurrentAsyncBuilder.cancel();
            mCurrentAsyncBuilder = null;
        }
    }

    @Override
    public void setBitrateLimit(long bitrateLimit) {
        // With no active builder, the value is not stored, so a later buildRenderers uses the
        // previously held limit.
        if (mCurrentAsyncBuilder != null) {
            mBitrateLimit = bitrateLimit;
            mCurrentAsyncBuilder.setBitrateLimit(mBitrateLimit);
        }
    }

    /**
     * Manager class that is responsible for getting the HLS playlist and its corresponding components of
     * TrackRenderers, bandwidth meters required for the video container.
     */
    private static final class AsyncRendererBuilder implements ManifestFetcher.ManifestCallback<HlsPlaylist> {
        private final Context mContext;
        private final String mUserAgent;
        private final String mUrl;
        private final BuzzFeedVideoPlayer mVideoPlayer;
        private final ManifestFetcher<HlsPlaylist> mPlaylistFetcher;
        /**
         * One meter is passed to every chunk source and data source built in onSingleManifest and
         * then to the player, so a limit set on it applies to all of them.
         */
        private final LimitingBandwidthMeter mBandwidthMeter;

        /**
         * Set by cancel and checked first in both playlist callbacks, so after cancelling the
         * player receives neither renderers nor an error.
         */
        private boolean mIsCanceled;

        /**
         * Constructor to initialize objects
         */
        public AsyncRendererBuilder(
                Context context,
                String userAgent,
                String url,
                BuzzFeedVideoPlayer player,
                long bitrateLimit) {
            mContext = context;
            mUserAgent = userAgent;
            mUrl = url;
            mVideoPlayer = player;
            HlsPlaylistParser parser = new HlsPlaylistParser();
            // The playlist is downloaded through a data source that has no bandwidth meter, so
            // fetching it does not affect the bitrate estimate.
            mPlaylistFetcher = new ManifestFetcher<HlsPlaylist>(url, new DefaultUriDataSource(context, userAgent), parser);
            mBandwidthMeter = new LimitingBandwidthMeter(mVideoPlayer.getMainHandler(), player);
            mBandwidthMeter.setBitrateLimit(bitrateLimit);
        }

        /**
         * Starts loading the HLS playlist.
         */
        public void init() {
            // Loads the playlist once and delivers the result on the player's main looper, so both
            // callbacks run on the player's main thread.
            mPlaylistFetcher.singleLoad(mVideoPlayer.getMainHandler().getLooper(), this);
        }

        /**
         * Signal that the renderers should no longer be built.
         */
        public void cancel() {
            mIsCanceled = true;
        }

        /**
         * Sets the maximum bitrate that should be streamed
         */
        public void setBitrateLimit(final long max) {
            mBandwidthMeter.setBitrateLimit(max);
        }

        /**
         * Callback if something happened while retrieving the HLS playlist (i.e. the .m3u8 file)
         */
        @Override
        public void onSingleManifestError(IOException exception) {
            if (mIsCanceled) {
                return;
            }

            mVideoPlayer.onRenderersError(exception);
        }

        /**
         * Callback if the HLS playlist was retrieved
         */
        @Override
        public void onSingleManifest(HlsPlaylist manifest) {
            if (mIsCanceled) {
                return;
            }

            Handler mainHandler = mVideoPlayer.getMainHandler();

            // One load control backs both the video and text sample sources, so they share a
            // single allocator of 64 KiB segments.
            LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
            // A shared adjuster puts the timestamps from the video and subtitle chunk sources on
            // the same timeline.
            PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

            // Build the video renderer.
            final boolean workaroundForTrackSelection = DevicePlaybackInfo.REQUIRES_ADAPTIVE_WORKAROUND;
            DataSource videoDataSource = new DefaultUriDataSource(mContext, mBandwidthMeter, mUserAgent);
            // If the device flag is set, the source uses ADAPTIVE_MODE_NONE; otherwise it uses
            // ADAPTIVE_MODE_SPLICE. The same flag picks the video renderer below.
            HlsChunkSource videoChunkSource = new HlsChunkSource(true, videoDataSource, mUrl,
                    manifest, DefaultHlsTrackSelector.newDefaultInstance(mContext), mBandwidthMeter,
                    timestampAdjusterProvider, workaroundForTrackSelection ? HlsChunkSource.ADAPTIVE_MODE_NONE : HlsChunkSource.ADAPTIVE_MODE_SPLICE);
            // The final argument is the source id attached to this source's events; the subtitle
            // source uses 2.
            HlsSampleSource videoSampleSource = new HlsSampleSource(videoChunkSource, loadControl,
                    MAIN_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, mVideoPlayer, 0);
            // FixedMediaCodecVideoTrackRenderer is used only when the workaround flag is set; its
            // constructor takes the same arguments as the standard renderer.
            MediaCodecVideoTrackRenderer videoRenderer = workaroundForTrackSelection ?
                    new FixedMediaCodecVideoTrackRenderer(mContext, videoSampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, BuzzFeedVideoPlayerConfig.ALLOWED_JOINING_TIME_MS,
                            mainHandler, mVideoPlayer, BuzzFeedVideoPlayerConfig.MAX_DROPPED_FRAME_COUNT) :
                    new MediaCodecVideoTrackRenderer(mContext, videoSampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, BuzzFeedVideoPlayerConfig.ALLOWED_JOINING_TIME_MS,
                            mainHandler, mVideoPlayer, BuzzFeedVideoPlayerConfig.MAX_DROPPED_FRAME_COUNT);

            // Build the audio renderer.
            MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(videoSampleSource, MediaCodecSelector.DEFAULT, null,
                    true, mVideoPlayer.getMainHandler(), mVideoPlayer,
                    AudioCapabilities.getCapabilities(mContext), AudioManager.STREAM_MUSIC);

            // Build the metadata renderer
            MetadataTrackRenderer<List<Id3Frame>> id3Renderer = new MetadataTrackRenderer<>(videoSampleSource, new Id3Parser(),
                    mVideoPlayer, mainHandler.getLooper());

            // Build the text renderer, preferring WebVTT when the playlist has subtitles
            final TrackRenderer textRenderer;
            // Only a master playlist with at least one subtitle rendition gets a separate WebVTT
            // source. A media playlist, or a master playlist with no subtitles, falls back to
            // EIA-608 captions.
            boolean preferWebvtt = manifest instanceof HlsMasterPlaylist && !((HlsMasterPlaylist) manifest).subtitles.isEmpty();
            if (preferWebvtt) {
                DataSource textDataSource = new DefaultUriDataSource(mContext, mBandwidthMeter, mUserAgent);
                // Not a master source, and restricted to VTT renditions by its track selector; it
                // still reports to the shared meter.
                HlsChunkSource textChunkSource = new HlsChunkSource(false /* isMaster */, textDataSource, mUrl,
                        manifest, DefaultHlsTrackSelector.newVttInstance(), mBandwidthMeter, timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);
                HlsSampleSource textSampleSource = new HlsSampleSource(textChunkSource, loadControl,
                        TEXT_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, mVideoPlayer, 2);
                textRenderer = new TextTrackRenderer(textSampleSource, mVideoPlayer, mainHandler.getLooper());
            } else {
                // EIA-608 captions are read from the video sample source itself, so no extra
                // download is made.
                textRenderer = new Eia608TrackRenderer(videoSampleSource, mVideoPlayer, mainHandler.getLooper());
            }

            // Build the TrackRenderer array: video, audio, text, metadata
            TrackRenderer[] renderers = new TrackRenderer[4];
            // Slots are fixed as 0 video, 1 audio, 2 text and 3 metadata, matching
            // ExtractorRendererBuilder. The order of the assignments does not matter, only the
            // indices do.
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[3] = id3Renderer;
            renderers[2] = textRenderer;

            // Hands the renderers and the same limiting meter to the player, so later limit
            // changes reach the meter the player holds.
            mVideoPlayer.onRenderers(renderers, mBandwidthMeter);
        }

    }
}
