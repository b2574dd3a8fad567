/*
 * Builds Snackbars with the app's background colour. They can carry a retry action that runs the
 * caller's click listener, or an action that opens the system settings screen.
 */
package com.velvera.videoapp.ui.view;

import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.velvera.videoapp.R;
import com.velvera.videoapp.logging.UserStepLogger;

/**
 * Factory for making Snackbars that are specific to this app.
 */
public class SnackbarFactory {
    @NonNull
    public static Snackbar make(@NonNull View root, @StringRes int stringResId, int duration) {
        // Every factory method goes through here, so they all share this background.
        Snackbar snackbar = Snackbar.make(root, root.getResources().getText(stringResId), duration);
        snackbar.getView().setBackgroundResource(R.color.snackbar_background);
        return snackbar;
    }

    public static Snackbar makeTryAgainSnackbar(@NonNull View root, @StringRes int stringResId,
                                                int duration,
                                                View.OnClickListener onClickListener) {
        // Note: this does of course imply R.string.title_try_again exists.
        Snackbar snackbar = make(root, stringResId, duration);
        // The retry label is fixed, and only the listener changes from caller to caller.
        snackbar.setAction(R.string.title_try_again, onClickListener);
        return snackbar;
    }

    public static Snackbar makeSettingsSnackbar(@NonNull View root, @StringRes int stringResId, int duration) {
        Snackbar snackbar = make(root, stringResId, duration);
        snackbar.setAction(R.string.title_activity_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged first, and then the system ACTION_SETTINGS intent is started
                // from the clicked view's context.
                UserStepLogger.logClickEvent(v);
                v.getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        return snackbar;
    }
}
