/*
 * Builds a Retrofit REST service over OkHttp for the video API, aimed at Domain.PROD or at a given
 * endpoint. Every request passes through an interceptor that reads this client's token at send
 * time. Calling setToken therefore changes the header on later calls without rebuilding the
 * service. BFVideoService pairs each endpoint with a blocking method that returns the raw Response
 * and a variant that reports to a Callback.
 */
package com.velvera.library.network;

import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public class BFVideoApiClient {
    private static final boolean DEBUG = false;
    /**
     * Read by AuthRequestInterceptor on each request; null or empty means requests go out without
     * an X-Token header.
     */
    private String mToken;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public BFVideoApiClient() {
        mVideoService = createProdService();
    }

    public BFVideoApiClient(String endpoint) {
        mVideoService = createService(endpoint);
    }

    /**
     * Same setup as createService except for the endpoint; the log level is FULL only when DEBUG
     * is true.
     */
    private BFVideoService createProdService() {
        RestAdapter.LogLevel logLevel;
        if (DEBUG) {
            logLevel = RestAdapter.LogLevel.FULL;
        } else {
            logLevel = RestAdapter.LogLevel.NONE;
        }

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(Domain.PROD)
                .setRequestInterceptor(new AuthRequestInterceptor())
                .setClient(new OkClient(getOkHttpClient()))
                .build();
        return restAdapter.create(BFVideoService.class);
    }

    private BFVideoService createService(String url) {
        RestAdapter.LogLevel logLevel;
        if (DEBUG) {
            logLevel = RestAdapter.LogLevel.FULL;
        } else {
            logLevel = RestAdapter.LogLevel.NONE;
        }

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(url)
                .setRequestInterceptor(new AuthRequestInterceptor())
                .setClient(new OkClient(getOkHttpClient()))
                .build();
        return restAdapter.create(BFVideoService.class);
    }

    private BFVideoService mVideoService;

    public BFVideoService getService() {
        return mVideoService;
    }

    /**
     * Each service gets its own new client.
     */
    private static OkHttpClient getOkHttpClient() {
        // Keeps the platform's default certificate and hostname verification
        return new OkHttpClient();
    }

    public final static String HEADER_X_TOKEN = "X-Token";

    /**
     * A non-static inner class, so it reads the enclosing client's current mToken rather than a
     * copy.
     */
    private class AuthRequestInterceptor implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade request) {
            if (!TextUtils.isEmpty(mToken)) {
                request.addHeader(HEADER_X_TOKEN, mToken);
            }
        }
    }

    /**
     * These fields are not final, so a change to PROD affects only clients built afterwards with
     * the no-arg constructor.
     */
    public static final class Domain {
        public static String PROD = "https://videoapp-api.example/v1/";
        public static String STAGE = "https://video-app-api-stage.example/v1";
    }

    public interface BFVideoService {
        @POST("/accounts")
        Response requestToken();

        @POST("/accounts")
        void requestToken(Callback<Response> cb);

        @GET("/channels")
        Response getCollections();

        @GET("/channels")
        void getCollections(Callback<Response> cb);

        /**
         * The cid argument fills the {channelID} segment of the path.
         */
        @GET("/channels/{channelID}")
        Response getCollections(@Path("channelID") String cid);

        @GET("/channels/{channelID}")
        void getCollections(@Path("channelID") String cid, Callback<Response> cb);
    }
}
