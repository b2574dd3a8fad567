package com.velvera.android.buzzfeedvideoplayer.player;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;

/**
 * Extension of {@link PlayerControl} that will notify a callback of the audio action so an associated UI
 * visually shows the correct state.
 */
public class ObservablePlayerControl extends PlayerControl {

    /**
     * Every audio request and mute query is delegated to this provider, so this class keeps no
     * mute state of its own.
     */
    private final AudioActionProvider mActionProvider;
    private Callbacks mCallbacks;

    /**
     * Constructor
     */
    ObservablePlayerControl(final ExoPlayer player, AudioActionProvider actionProvider) {
        super(player);
        mActionProvider = actionProvider;
    }

    /**
     * Returns whether or not the audio is muted.
     */
    public boolean isAudioMuted() {
        return mActionProvider.isAudioMuted();
    }

    /**
     * Updates the mute status
     */
    public void setAudioMuted(final boolean audioMuted) {
        mActionProvider.setAudioMuted(audioMuted);
    }

    /**
     * Requests that an audio action is performed.
     */
    public void requestAudioAction(final AudioAction audioAction) {
        // Callbacks fire only when the provider reports that the action took place, and only if a
        // listener has been set.
        final boolean success = mActionProvider.onAudioActionRequested(audioAction);
        if (success && mCallbacks != null) {
            mCallbacks.onPlayerAudioAction(audioAction);
        }
    }

    /**
     * Sets the listener to the audio actions that occur.
     */
    public void setCallbacks(final Callbacks callbacks) {
        // Replaces any earlier listener; passing null stops notifications.
        mCallbacks = callbacks;
    }

    public static interface Callbacks {
        void onPlayerAudioAction(AudioAction audioAction);
    }

    public static interface AudioActionProvider {
        /**
         * Returns whether the audio should be muted
         */
        boolean isAudioMuted();

        /**
         * Updates the mute status
         */
        void setAudioMuted(boolean audioMuted);

        /**
         * Callback to notify that some audio action was requested.
         * @return whether or not the action occurred.
         */
        boolean onAudioActionRequested(AudioAction audioAction);
    }

    /**
     * Enum describing the kinds of control interactions with audio
     */
    public static enum AudioAction {
        MUTE,
        UN_MUTE;
    }
}
