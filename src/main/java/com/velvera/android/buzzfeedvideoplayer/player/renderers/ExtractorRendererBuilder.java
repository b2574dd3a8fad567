/*
 * Builds the renderers for one non-segmented media URI synchronously, within the buildRenderers
 * call. A single extractor sample source, fed by a URI data source that reports to a bandwidth
 * meter, is shared by the video, audio and text renderers. The renderers and the meter are passed
 * to the player's onRenderers in the same video, audio, text, metadata slot order that the HLS
 * builder uses. Because nothing is pending, cancel and setBitrateLimit have no work to do.
 */
package com.velvera.android.buzzfeedvideoplayer.player.renderers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;

import com.velvera.android.buzzfeedvideoplayer.BuzzFeedVideoPlayerConfig;
import com.velvera.android.buzzfeedvideoplayer.player.BuzzFeedVideoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * A {@link RendererBuilder} for
 * building a {@link com.google.android.exoplayer.TrackRenderer} for streaming non-segmented content such as .mp4 files.
 */
public final class ExtractorRendererBuilder implements RendererBuilder {
    /**
     * Each allocation unit handed out by the allocator is 64 * 1024 = 65536 bytes.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Multiplied by the segment size to give the sample source's buffer size: 256 * 65536 =
     * 16,777,216 bytes, i.e. 16 MiB.
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private final Context mContext;
    private final String mUserAgent;
    private final Uri mUri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        mContext = context;
        mUserAgent = userAgent;
        mUri = uri;
    }

    @Override
    public void buildRenderers(final BuzzFeedVideoPlayer player) {
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

        // The meter posts to the player's main handler with no listener; the same instance feeds
        // the data source's transfer stats and is handed to the player.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.getMainHandler(), null);
        DataSource dataSource = new DefaultUriDataSource(mContext, bandwidthMeter, mUserAgent);
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(mUri, dataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        // Video is scaled to fit the surface, and its events are reported to the player on the
        // main handler, using the configured joining time and dropped-frame threshold.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(mContext, sampleSource, MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, BuzzFeedVideoPlayerConfig.ALLOWED_JOINING_TIME_MS, player.getMainHandler(), player,
                BuzzFeedVideoPlayerConfig.MAX_DROPPED_FRAME_COUNT);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT,
                null, true, player.getMainHandler(), player, AudioCapabilities.getCapabilities(mContext), AudioManager.STREAM_MUSIC);
        // Text shares the video and audio sample source, so any text track inside the file is
        // decoded from the same download; cues are delivered to the player on the main looper.
        TrackRenderer textRenderer = new TextTrackRenderer(sampleSource, player, player.getMainHandler().getLooper());

        // The last slot (metadata) stays empty
        player.onRenderers(new TrackRenderer[]{videoRenderer, audioRenderer, textRenderer, null}, bandwidthMeter);
    }

    /**
     * Does nothing since the renderers are built synchronously
     */
    @Override
    public void cancel() {
        // Do nothing.
    }

    /**
     * Does nothing.
     */
    @Override
    public void setBitrateLimit(long bitrateLimit) {
        // do nothing
    }
}
