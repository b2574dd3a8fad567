/*
 * Turns user actions and activity lifecycle events into short readable lines and sends each
 * through logMessage. logMessage prefixes "UserStep : " and writes the line to Timber at verbose
 * level and to the Instabug log. The click and page helpers accept null and fall back to a generic
 * message. The nested lifecycle callbacks log one line per callback, plus a second line when a
 * paused activity is changing configuration.
 */
package com.velvera.videoapp.logging;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.velvera.videoapp.application.ApplicationStateCallbacks;
import com.instabug.library.Instabug;

import timber.log.Timber;

public class UserStepLogger {
    private UserStepLogger() {
    }

    /**
     * For a Button whose id resolves to play_button, the logged text is "UserStep : Button with id
     * play_button received a click event". Without a usable id only the class name is used, and a
     * null view gives a fixed generic line.
     */
    public static void logClickEvent(View v) {
        String message;
        if (v != null) {
            String identifier = getIdName(v);
            if (!TextUtils.isEmpty(identifier)) {
                message = String.format("%s with id %s received a click event", v.getClass().getSimpleName(),
                        identifier);
            } else {
                message = String.format("%s received a click event", v.getClass().getSimpleName());
            }
        } else {
            message = "Click event has occurred";
        }
        logMessage(message);
    }

    /**
     * Returns null for views with no positive id (View.NO_ID is -1) or with an id that names no
     * resource, such as one from View.generateViewId(). The caller then logs the class name only.
     */
    private static String getIdName(View view) {
        String resourceValue = null;
        int id = view.getId();
        if (id > 0) {
            try {
                resourceValue = view.getResources().getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                // resourceValue stays null.
            }
        }
        return resourceValue;
    }

    public static void logClickEvent(Preference preference) {
        String message;
        if (preference != null) {
            // If getTitle() returns null, String.format prints the word "null" in place of the
            // title.
            message = String.format("%s was clicked with title %s", preference.getClass().getSimpleName(),
                    preference.getTitle());
        } else {
            message = "Preference was clicked";
        }
        logMessage(message);
    }

    public static void logClickEvent(MenuItem item) {
        String message;
        if (item != null) {
            message = String.format("%s was clicked with title %s", item.getClass().getSimpleName(), item.getTitle());
        } else {
            message = "MenuItem was clicked";
        }
        logMessage(message);
    }

    /**
     * Only the page's class name is used, never its contents; for page 3 with a null page the
     * message is "??? was selected with page number 3".
     */
    public static void logPageSelected(int pageNumber, Object page) {
        String message;
        if (page != null) {
            message = String.format("%s was selected with page number %d", page.getClass().getSimpleName(),
                    pageNumber);
        } else {
            message = String.format("??? was selected with page number %d", pageNumber);
        }
        logMessage(message);
    }

    /**
     * Every helper ends here, so both sinks always get the same text; Timber hands it to whatever
     * trees are planted.
     */
    public static void logMessage(String message) {
        message = "UserStep : " + message;
        Timber.v(message);
        Instabug.getInstance().log(message);
    }

    /**
     * Each override formats the activity's simple class name into a fixed phrase and passes it to
     * logMessage.
     */
    public static class LogActivityCallbacks extends ApplicationStateCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            String message = String.format("%s is being created", activity.getClass().getSimpleName());
            logMessage(message);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            String message = String.format("%s is being started", activity.getClass().getSimpleName());
            logMessage(message);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            String message = String.format("%s is being resumed", activity.getClass().getSimpleName());
            logMessage(message);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            String message = String.format("%s is being paused", activity.getClass().getSimpleName());
            logMessage(message);
            // isChangingConfigurations is true for any configuration change that recreates the
            // activity, not only rotation, so the "rotated" line appears for those too.
            if (activity.isChangingConfigurations()) {
                message = String.format("Device is being rotated while in %s",
                        activity.getClass().getSimpleName());
                logMessage(message);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            String message = String.format("%s is being stopped", activity.getClass().getSimpleName());
            logMessage(message);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            String message = String.format("%s is saving instance state", activity.getClass().getSimpleName());
            logMessage(message);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            String message = String.format("%s is being destroyed", activity.getClass().getSimpleName());
            logMessage(message);
        }

        @Override
        public void onApplicationEnterForeground() {
            // These two messages carry no activity name because they describe the app as a whole.
            logMessage("Application is entering the foreground.");
        }

        @Override
        public void onApplicationEnterBackground() {
            logMessage("Application is entering the background.");
        }
    }
}
