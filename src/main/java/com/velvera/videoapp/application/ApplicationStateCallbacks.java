package com.velvera.videoapp.application;

/**
 * Callback for notifying subscribers when an Application is actively in the foreground
 * or in the background.
 */
public abstract class ApplicationStateCallbacks extends AbstractActivityLifecycleCallbacks {
    /**
     * Fired only for callbacks registered through the application's overridden register method.
     */
    abstract public void onApplicationEnterForeground();

    abstract public void onApplicationEnterBackground();
}
