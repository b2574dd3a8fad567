/*
 * Turns the connection-timeout and no-connection callbacks of RetrofitErrorHandler into indefinite
 * snackbars on the owning fragment's view, and ignores invalid-credential and unknown errors. The
 * fragment is held only weakly, so each helper reads it again and yields null or false once it has
 * been collected or has no view. mCurrentSnackbar is the shared state: it is set after a snackbar
 * is shown and cleared on that snackbar's dismissal or action click, and while it is set no second
 * snackbar appears. Subclasses supply onTryAgainClicked, which the timeout snackbar's action
 * calls.
 */
package com.velvera.videoapp.data;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.velvera.video.R;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.ui.view.SnackbarFactory;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Class for handling network errors and providing basic and consistent
 * error handling across the app's fragments.
 */
public abstract class SimpleErrorHandler extends RetrofitErrorHandler {

    /**
     * A weak reference does not keep the fragment alive, so the handler can outlive a destroyed
     * fragment without holding it.
     */
    private WeakReference<Fragment> mFragmentRef;
    /**
     * Package-private so SimpleProviderCallback can dismiss the visible snackbar when data
     * arrives.
     */
    Snackbar mCurrentSnackbar;

    public SimpleErrorHandler(final Fragment fragment) {
        super();
        mFragmentRef = new WeakReference<>(fragment);
    }

    /**
     * True only when no snackbar is tracked, the fragment is still reachable, its user-visible
     * hint is set and it has a view; for example, a second timeout while the first snackbar is up
     * returns false and only logs.
     */
    private boolean canShowSnackbar() {
        boolean result = false;

        if (mCurrentSnackbar != null) {
            Timber.d("Snackbar is already present.");
        } else if (mFragmentRef != null && mFragmentRef.get() != null) {
            final Fragment fragment = mFragmentRef.get();
            result = fragment.getUserVisibleHint() && (fragment.getView() != null);
        }

        return result;
    }

    /**
     * Returns the fragment's activity, or null if the fragment has been collected or has no
     * activity.
     */
    final Context getContext() {
        Context context = null;

        if (mFragmentRef != null) {
            final Fragment fragment = mFragmentRef.get();
            if (fragment != null) {
                context = fragment.getActivity();
            }
        }

        return context;
    }

    /**
     * Returns the fragment's root view, or null if the fragment is gone or its view has been
     * destroyed.
     */
    private View getParentView() {
        View parentView = null;

        if (mFragmentRef != null) {
            final Fragment fragment = mFragmentRef.get();
            if (fragment != null) {
                parentView = fragment.getView();
            }
        }

        return parentView;
    }

    @Override
    public void onConnectionTimeoutError() {
        if (canShowSnackbar()) {
            final Context context = getContext();
            final View parentView = getParentView();

            // canShowSnackbar does not check the activity, and the weak reference is read again
            // here, so both values are checked before use.
            if (context != null && parentView != null) {
                // Show the error in an indefinitely-present snackbar and provide a button
                // for retrying.

                final String tryAgain = context.getString(R.string.title_try_again).toUpperCase();

                // The action label is upper-cased from the string resource before it is attached
                // to the snackbar.
                final Snackbar snackbar = SnackbarFactory.make(parentView, R.string.message_connection_timeout, Snackbar.LENGTH_INDEFINITE)
                        .setAction(tryAgain, new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                UserStepLogger.logClickEvent(view);

                                // Clearing before the retry lets an error reported again during
                                // onTryAgainClicked show a new snackbar instead of being blocked
                                // by canShowSnackbar.
                                mCurrentSnackbar = null;
                                onTryAgainClicked();
                            }
                        })
                        .setCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(final Snackbar snackbar, final int event) {
                                super.onDismissed(snackbar, event);
                                // Only the tracked snackbar clears the field, so a late dismissal
                                // of an older snackbar does not drop the reference to a newer one.
                                if (mCurrentSnackbar == snackbar) {
                                    mCurrentSnackbar = null;
                                }
                            }
                        });

                snackbar.show();

                // Once set, later errors are suppressed until this snackbar is dismissed or its
                // action is clicked.
                mCurrentSnackbar = snackbar;
            }
        }
    }

    @Override
    public void onInvalidCredentialsError() {
        // No-op.
    }

    @Override
    public void onUnknownError() {
        // No-op.
    }

    @Override
    public void onNoConnectionError() {
        // Show the error in an indefinitely-present snackbar and provide a button
        // to open the Settings menu.
        if (canShowSnackbar()) {
            final Context context = getContext();
            final View parentView = getParentView();

            if (context != null && parentView != null) {
                final String settings = context.getString(R.string.title_activity_settings).toUpperCase();

                final Snackbar snackbar = SnackbarFactory.make(parentView, R.string.message_no_connection, Snackbar.LENGTH_INDEFINITE)
                        .setAction(settings, new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                UserStepLogger.logClickEvent(view);

                                // The context is read again at click time because the fragment may
                                // be gone by then; if it is null, the dismiss callback still
                                // clears mCurrentSnackbar.
                                if (getContext() != null) {
                                    // Open the system Settings menu.
                                    mCurrentSnackbar = null;
                                    getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                                }
                            }
                        })
                        .setCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(final Snackbar snackbar, final int event) {
                                super.onDismissed(snackbar, event);
                                if (mCurrentSnackbar == snackbar) {
                                    mCurrentSnackbar = null;
                                }
                            }
                        });

                snackbar.show();

                mCurrentSnackbar = snackbar;
            }
        }
    }

    /**
     * Called from the timeout snackbar's action after mCurrentSnackbar has been cleared.
     */
    public abstract void onTryAgainClicked();
}
