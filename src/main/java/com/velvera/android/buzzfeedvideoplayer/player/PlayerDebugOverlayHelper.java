package com.velvera.android.buzzfeedvideoplayer.player;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.velvera.android.buzzfeedvideoplayer.util.DevicePlaybackInfo;
import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Helper class to debug the video player and its attributes such as playback position, stream quality etc. on a periodic basis
 */
public class PlayerDebugOverlayHelper implements Runnable {
    private static final String KEY_POSITION = "position(ms)";
    private static final String KEY_BANDWIDTH_ESTIMATE = "bandwidth estimate";
    private static final String KEY_ID = "id";
    private static final String KEY_BITRATE = "bitrate";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_CODEC_INIT_COUNT = "cic";
    private static final String KEY_ADAPTIVE_WORKAROUND = "requires adaptive fix";
    private static final String PARAM_UNKNOWN = "?";

    /**
     * Held weakly so a running refresh loop does not keep the view alive; null means no view is
     * attached.
     */
    @Nullable
    private WeakReference<TextView> mTextViewRef;

    private final Provider mDebuggable;
    private final StringBuilder mStringBuilder;

    private static final int NO_VALUE = -1;
    private static final int REFRESH_INTERVAL_MS = 1000;

    /**
     * Provider interface to be implemented by classes that provide information to the debugging class.
     */
    public interface Provider {
        long getCurrentPosition();
        Format getFormat();
        BandwidthMeter getBandwidthMeter();
        CodecCounters getCodecCounters();
    }

    public PlayerDebugOverlayHelper(final Provider debuggable) {
        mDebuggable = debuggable;
        mStringBuilder = new StringBuilder();
    }

    /**
     * Starts the debugging helper class
     */
    @MainThread
    public void start() {
        // Removes any pending refresh first, so repeated starts never run two loops on the same
        // view.
        stop();
        run();
    }

    /**
     * Stops the debugging helper class and removes updates to the TextView
     */
    @MainThread
    public void stop() {
        // Only removes refreshes posted to the view currently referenced.
        if (mTextViewRef != null && mTextViewRef.get() != null) {
            mTextViewRef.get().removeCallbacks(this);
        }
    }

    /**
     * Periodically updates the View with the latest metadata
     */
    @Override
    public void run() {
        // The loop ends once the view is cleared or collected, because nothing is reposted.
        if (mTextViewRef != null && mTextViewRef.get() != null) {
            final TextView textView = mTextViewRef.get();
            textView.setText(getRenderString());
            // Reposts itself, so the text refreshes every 1000 ms until stopped.
            textView.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    }

    /**
     * Build up the text to be rendered within the TextView
     */
    private String getRenderString() {
        // The builder is reused across refreshes, so it must be emptied before each render.
        mStringBuilder.setLength(0);
        buildTimeString();
        mStringBuilder.append("\n");
        buildQualityString();
        mStringBuilder.append("\n");
        buildBandwidthString();
        mStringBuilder.append("\n");
        buildCodecCountersString();
        mStringBuilder.append("\n");
        buildAdaptiveWorkaroundInfo();
        return mStringBuilder.toString();
    }

    /**
     * Appends the current playback time
     */
    private void buildTimeString() {
        mStringBuilder.append(KEY_POSITION).append(": ").append(mDebuggable.getCurrentPosition());
    }

    /**
     * Append some information about the stream quality
     */
    private void buildQualityString() {
        final Format format = mDebuggable.getFormat();
        if (format == null) {
            mStringBuilder.append(KEY_ID).append(": ").append(PARAM_UNKNOWN)
                    .append("\n")
                    .append(KEY_BITRATE).append(": ").append(PARAM_UNKNOWN)
                    .append("\n")
                    .append(KEY_RESOLUTION).append(": ").append(PARAM_UNKNOWN);
        } else {
            mStringBuilder.append(KEY_ID).append(": ").append(format.id)
                    .append("\n")
                    .append(KEY_BITRATE).append(": ").append(getBitrateString(format.bitrate))
                    .append("\n")
                    .append(KEY_RESOLUTION).append(": ").append(getResolutionString(format.width, format.height));
        }
    }

    private String getBitrateString(final int bitrate) {
        // Shown in megabits with a '.' decimal separator whatever the device locale, e.g. 2500000
        // gives "2.50Mbit".
        return bitrate == NO_VALUE ? PARAM_UNKNOWN : String.format(Locale.US, "%.2fMbit", bitrate / 1000000f);
    }

    private String getResolutionString(final int width, final int height) {
        // Unknown if either dimension is missing, e.g. 1280 and -1 give "?".
        return width == NO_VALUE || height == NO_VALUE ? PARAM_UNKNOWN : width + "x" + height;
    }

    /**
     * Appends the current bandwidth estimate
     */
    private void buildBandwidthString() {
        final BandwidthMeter bandwidthMeter = mDebuggable.getBandwidthMeter();
        // A null meter or an estimate of -1 both show as unknown.
        if (bandwidthMeter == null || bandwidthMeter.getBitrateEstimate() == NO_VALUE) {
            mStringBuilder.append(KEY_BANDWIDTH_ESTIMATE).append(": "+ PARAM_UNKNOWN);
        } else {
            mStringBuilder.append(KEY_BANDWIDTH_ESTIMATE).append(": ").append(getEstimatedBandwidthString(bandwidthMeter.getBitrateEstimate()));
        }
    }

    private String getEstimatedBandwidthString(final long bandwidth) {
        // For example 1500000 bits per second gives "1.50Mbit/s".
        return bandwidth == NO_VALUE ? PARAM_UNKNOWN : String.format(Locale.US, "%.2fMbit/s", bandwidth / 1000000f);
    }

    /**
     * Appends the codec counters
     */
    private void buildCodecCountersString() {
        final CodecCounters codecCounters = mDebuggable.getCodecCounters();
        if (codecCounters == null) {
            mStringBuilder.append(KEY_CODEC_INIT_COUNT).append(": ").append(PARAM_UNKNOWN);
        } else {
            // The codec counters' own debug string is used instead of the "cic" label.
            mStringBuilder.append(codecCounters.getDebugString());
        }
    }

    /**
     * Displays whether or not the app should expect to apply a workaround for the adaptive track switches (non-seamless)
     */
    private void buildAdaptiveWorkaroundInfo() {
        mStringBuilder.append(KEY_ADAPTIVE_WORKAROUND).append(": ").append(DevicePlaybackInfo.REQUIRES_ADAPTIVE_WORKAROUND ? "YES" : "NO");
    }

    /**
     * Sets the TextView that will show the debug metadata. Pass in null to remove.
     */
    public void setTextView(final TextView textView) {
        // A null view makes the next run stop the loop instead of updating.
        mTextViewRef = textView != null ? new WeakReference<>(textView) : null;
    }
}
