package com.velvera.videoapp.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * A logging implementation which logs events to Crashlytics.
 */
public class CrashlyticsDebugTree extends Timber.DebugTree {

    /**
     * Adds the calling method's name to the default tag, so each line names the method as well as
     * the class-based tag.
     */
    @Override
    protected String createStackElementTag(StackTraceElement element) {
        return super.createStackElementTag(element) + "." + element.getMethodName();
    }

    /**
     * We won't log to logcat. Instead we log errors to Crashlytics as exceptions and everything else as
     * Crashlytics log lines
     */
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Only ERROR becomes a non-fatal exception. A message with no throwable is wrapped in a
        // new Exception so it still shows up as one. When a throwable is given, the tag and
        // message are not sent.
        if (priority == Log.ERROR) {
            if (t == null) {
                Crashlytics.logException(new Exception(tag + " : " + message));
            } else {
                Crashlytics.logException(t);
            }
        } else {
            Crashlytics.log(tag + " : " + message);
        }
    }
}
