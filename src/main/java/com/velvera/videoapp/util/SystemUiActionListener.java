package com.velvera.videoapp.util;

import com.velvera.android.buzzfeedvideoplayer.util.SystemUiHelper;

/**
 * Application-level registration interface for receiving callbacks when system UI events occur and
 * for requesting system UI actions.
 */
public interface SystemUiActionListener {

    /**
     * Actions an implementation carries out when requested through requestSystemUiAction.
     */
    public enum SystemUiAction {
        SHOW_UI,
        SHOW_UI_WITH_DELAYED_HIDE,
        HIDE_UI,
        HIDE_UI_DELAYED,
        TOGGLE_UI,
    }

    void requestSystemUiAction(SystemUiAction action);

    /**
     * Unregister with the same listener instance that was registered.
     */
    void registerSystemUiListener(SystemUiHelper.OnVisibilityChangeListener listener);
    void unregisterSystemUiListener(SystemUiHelper.OnVisibilityChangeListener listener);

    boolean isSystemUiVisible();
}
