/*
 * Keeps one process-wide RestAdapter configured from three settings persisted in default
 * SharedPreferences: endpoint, auth token and log level. The constructor loads the token into a
 * shared AuthRequestInterceptor before building the adapter. Changing the endpoint rebuilds the
 * adapter and clears the token. Token and log-level changes update the live objects in place and
 * are persisted.
 */
package com.velvera.videoapp.data.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvera.videoapp.data.preferences.StringPreference;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class VideoApiConfiguration {

    private static VideoApiConfiguration sInstance;

    private StringPreference mEndPointPreference;
    private StringPreference mXTokenPreference;
    private StringPreference mLoggingPreference;

    public static final String KEY_REQUEST_ENDPOINT = "KEY_REQUEST_ENDPOINT_release";
    public static final String KEY_X_TOKEN = "KEY_XTOKEN_release";
    public static final String KEY_REQUEST_LOGGING = "KEY_REQUEST_LOGGING_release";

    private static final String DEFAULT_ENDPOINT = "https://videoapp-api.example/v1/";
    private static final String DEFAULT_LOG_LEVEL = RestAdapter.LogLevel.NONE.toString();
    private BFVideoApiService.AuthRequestInterceptor mAuthRequestInterceptor;

    private RestAdapter mRestAdapter;

    /**
     * Double-checked locking builds the instance once. The context is used only on the first call,
     * and later calls ignore their argument.
     */
    public static VideoApiConfiguration getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VideoApiConfiguration.class) {
                if (sInstance == null) {
                    sInstance = new VideoApiConfiguration(context);
                }
            }
        }
        return sInstance;
    }

    private RestAdapter createAdapter() {
        // The stored log-level string must name a LogLevel constant, otherwise valueOf throws
        // IllegalArgumentException.
        return new RestAdapter.Builder().setEndpoint(getEndPoint())
                                        .setRequestInterceptor(mAuthRequestInterceptor)
                                        .setLogLevel(RestAdapter.LogLevel.valueOf(mLoggingPreference.get()))
                                        .setClient(new OkClient())
                                        .build();

    }

    private VideoApiConfiguration(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mEndPointPreference = new StringPreference(preferences, KEY_REQUEST_ENDPOINT,
                DEFAULT_ENDPOINT);
        mXTokenPreference = new StringPreference(preferences, KEY_X_TOKEN, "");
        mLoggingPreference = new StringPreference(preferences, KEY_REQUEST_LOGGING,
                DEFAULT_LOG_LEVEL);
        // The interceptor must exist and hold the stored token before createAdapter runs, because
        // the builder takes this same instance.
        mAuthRequestInterceptor = new BFVideoApiService.AuthRequestInterceptor();
        mAuthRequestInterceptor.setToken(mXTokenPreference.get());
        mRestAdapter = createAdapter();
    }

    public void setEndPoint(String url) {
        String curUrl = mEndPointPreference.get();
        // A null url throws NullPointerException here, and an unchanged url keeps both the adapter
        // and the token. A RestAdapter obtained earlier from getRestAdapter keeps the old
        // endpoint.
        if (!url.equals(curUrl)) {
            mEndPointPreference.set(url);
            mRestAdapter = createAdapter();

            // A new endpoint drops the stored token.
            mAuthRequestInterceptor.setToken("");
            mXTokenPreference.set("");
        }
    }

    /**
     * The interceptor is shared with the current adapter, so the header changes on the next
     * request without a rebuild.
     */
    public void setToken(String token) {
        mAuthRequestInterceptor.setToken(token);
        mXTokenPreference.set(token);
    }

    public String getToken() {
        return mXTokenPreference.get();
    }

    public String getEndPoint() {
        return mEndPointPreference.get();
    }

    /**
     * Adjusts the current adapter directly and persists the level, so a later rebuild starts at
     * the same level.
     */
    public void setLogLevel(RestAdapter.LogLevel level) {
        mRestAdapter.setLogLevel(level);
        mLoggingPreference.set(level.toString());
    }

    public RestAdapter.LogLevel getLogLevel() {
        return RestAdapter.LogLevel.valueOf(mLoggingPreference.get());
    }

    public RestAdapter getRestAdapter() {
        return mRestAdapter;
    }
}
