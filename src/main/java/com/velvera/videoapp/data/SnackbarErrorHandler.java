/*
 * Shows a Snackbar on a Fragment's view when a network error is reported, keeping at most one on
 * screen at a time. handleError lets the inherited RetrofitErrorHandler logic sort the throwable
 * first, and falls back to onUnknownError when that logic returns false. Each error callback
 * checks canShowSnackbar and the parent view before building a snackbar, then records it in
 * mCurrentSnackbar. The dismiss callback clears that field again. Subclasses must supply
 * onTryAgainClicked, which runs when the user taps the try-again action.
 */
package com.velvera.videoapp.data;

import android.app.Fragment;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.velvera.videoapp.R;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.ui.view.SnackbarFactory;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public abstract class SnackbarErrorHandler extends RetrofitErrorHandler {

    /**
     * Held weakly so this handler does not keep the fragment from being garbage collected, which
     * is why every use rechecks get() for null.
     */
    private WeakReference<Fragment> mFragmentRef;
    /**
     * The snackbar now showing, or null; while it is non-null, canShowSnackbar refuses every new
     * snackbar.
     */
    Snackbar mCurrentSnackbar;

    public SnackbarErrorHandler(Fragment fragment) {
        mFragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public boolean handleError(Throwable throwable) {
        // Any error the superclass does not handle gets the generic server-error snackbar, and
        // returning true means callers treat every throwable as handled.
        if (!super.handleError(throwable)) {
            onUnknownError();
        }

        return true;
    }

    /**
     * The field is not nulled here; it is cleared when the snackbar's onDismissed callback runs.
     */
    public void dismissSnackBarIfNeeded() {
        if (mCurrentSnackbar != null) {
            mCurrentSnackbar.dismiss();
        }
    }

    @Override
    public void onInvalidCredentialsError() {
        showTryAgainSnackbar(R.string.message_general_server_error);
    }

    @Override
    public void onConnectionTimeoutError() {
        showTryAgainSnackbar(R.string.message_connection_timeout);
    }

    @Override
    public void onNoConnectionError() {
        if (!canShowSnackbar()) {
            return;
        }

        View parentView = getParentView();
        if (parentView == null) {
            return;
        }

        // LENGTH_INDEFINITE keeps the message up until it is dismissed, so a second error cannot
        // replace it in the meantime.
        final Snackbar snackbar = SnackbarFactory.makeSettingsSnackbar(parentView, R.string.message_no_connection, Snackbar.LENGTH_INDEFINITE)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                        // The identity check makes sure a late dismissal only clears the field if
                        // it still refers to this same snackbar.
                        if (mCurrentSnackbar == snackbar) {
                            mCurrentSnackbar = null;
                        }
                    }
                });
        snackbar.show();
        mCurrentSnackbar = snackbar;
    }

    @Override
    public void onUnknownError() {
        showTryAgainSnackbar(R.string.message_general_server_error);
    }

    public abstract void onTryAgainClicked();

    private void showTryAgainSnackbar(@StringRes int messageRes) {
        if (!canShowSnackbar()) {
            return;
        }

        View parentView = getParentView();
        if (parentView == null) {
            return;
        }

        final Snackbar snackbar = SnackbarFactory.makeTryAgainSnackbar(parentView,
                messageRes, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is logged before the subclass reacts to it.
                        UserStepLogger.logClickEvent(v);
                        onTryAgainClicked();
                    }
                }).setCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                super.onDismissed(snackbar, event);

                                if (mCurrentSnackbar == snackbar) {
                                    mCurrentSnackbar = null;
                                }
                            }
                        });
        snackbar.show();
        mCurrentSnackbar = snackbar;
    }

    private boolean canShowSnackbar() {
        if (mCurrentSnackbar != null) {
            Timber.d("Snackbar is already present.");
            return false;
        }

        if (mFragmentRef == null || mFragmentRef.get() == null) {
            return false;
        }

        Fragment fragment = mFragmentRef.get();
        // If the fragment is not marked user-visible or has no view, the error is dropped silently
        // rather than queued.
        return fragment.getUserVisibleHint() && fragment.getView() != null;
    }

    private Context getContext() {
        if (mFragmentRef != null) {
            Fragment fragment = mFragmentRef.get();
            if (fragment != null) {
                return fragment.getActivity();
            }
        }

        return null;
    }

    private View getParentView() {
        if (mFragmentRef != null) {
            Fragment fragment = mFragmentRef.get();
            if (fragment != null) {
                return fragment.getView();
            }
        }

        return null;
    }
}
