/*
 * Adapts VideoProvider.Callback to fragment-level error handling: errors are passed to an inner
 * SimpleErrorHandler bound to the fragment, and retry clicks on its timeout snackbar come back
 * through this class's abstract onTryAgainClicked.
 */
package com.velvera.videoapp.data;

import android.app.Fragment;
import android.support.design.widget.Snackbar;

abstract public class SimpleProviderCallback<T> implements VideoProvider.Callback<T> {

    SimpleErrorHandler mErrorHandler;

    public SimpleProviderCallback(final Fragment fragment) {
        super();

        // Forward retry clicks from the error handler to this callback.

        mErrorHandler = new SimpleErrorHandler(fragment) {
            @Override
            public void onTryAgainClicked() {
                SimpleProviderCallback.this.onTryAgainClicked();
            }
        };
    }

    @Override
    public void onDataRetrieved(final T result) {
        // A non-null result dismisses the handler's tracked snackbar, and that snackbar's dismiss
        // callback then clears the handler's reference; a null result leaves any snackbar showing.
        if (result != null) {
            final Snackbar snackbar = mErrorHandler.mCurrentSnackbar;
            if (snackbar != null) {
                // Data has arrived, so dismiss any error snackbar still showing.
                snackbar.dismiss();
            }
        }
    }

    @Override
    public void onError(final Throwable error) {
        if (mErrorHandler != null) {
            mErrorHandler.handleError(error);
        }
    }

    public abstract void onTryAgainClicked();
}
