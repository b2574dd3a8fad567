package com.velvera.video;

import com.velvera.videoapp.application.AbstractActivityLifecycleCallbacks;

/**
 * No-op Application.ActivityLifecycleCallbacks, so subclasses override only what they need.
 */
public abstract class ActivityLifecycleCallbacks extends AbstractActivityLifecycleCallbacks {
}
