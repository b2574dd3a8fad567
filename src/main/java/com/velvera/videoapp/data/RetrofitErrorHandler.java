/*
 * Sorts Retrofit network failures into three callbacks and reports whether it handled the error.
 * Only a RetrofitError of kind NETWORK counts: a message containing "authentication" goes to
 * onInvalidCredentialsError, a SocketTimeoutException cause goes to onConnectionTimeoutError, and
 * anything else goes to onNoConnectionError. Null errors, other throwables and other kinds return
 * false for the caller.
 */
package com.velvera.videoapp.data;

import java.net.SocketTimeoutException;

import retrofit.RetrofitError;

public abstract class RetrofitErrorHandler implements VideoProvider.ErrorHandler
{

    @Override
    public boolean handleError(Throwable error)
    {
        boolean handled = true;

        if (error != null && error instanceof RetrofitError)
        {
            RetrofitError retrofitError = (RetrofitError) error;
            RetrofitError.Kind errorKind = retrofitError.getKind();

            if (errorKind == RetrofitError.Kind.NETWORK)
            {
                // The message is checked first, so a timeout whose message mentions authentication
                // is reported as a credentials error.
                if (retrofitError.getMessage() != null && retrofitError.getMessage().contains("authentication"))
                {
                    onInvalidCredentialsError();
                }
                else if (retrofitError.getCause() instanceof SocketTimeoutException)
                {
                    onConnectionTimeoutError();
                }
                else
                {
                    onNoConnectionError();
                }
            }
            else
            {
                handled = false;
            }
        }
        else
        {
            handled = false;
        }

        return handled;
    }

}
