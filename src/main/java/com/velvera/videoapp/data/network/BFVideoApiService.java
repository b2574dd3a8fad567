/*
 * Retrofit interface for the video API, declaring each endpoint twice. One form takes a Callback
 * for asynchronous delivery, and the other returns Response synchronously on the calling thread.
 * Both hand back the raw Response, leaving the caller to parse the body, for example into
 * BFVideoApiResponse. AccountPostBody is the JSON body sent to /accounts. AuthRequestInterceptor
 * adds the token header to each request made through an adapter that uses it.
 */
package com.velvera.videoapp.data.network;

import android.os.Build;
import android.text.TextUtils;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface BFVideoApiService {

    final class BaseUrl {
        private BaseUrl() {}
        public static final String PRODUCTION = "https://videoapp-api.example/v1/";
        public static final String STAGE = "https://videoapp-stage-api.example/v1/";
        public static final String QA = "https://videoapp-qa-api.example/v1/";
    }

    /**
     * Gson writes these public fields under their own names as JSON keys. os_version is fixed from
     * the running SDK level when the object is constructed, for example "23". Fields left null are
     * omitted under Gson's default settings.
     */
    class AccountPostBody {
        public String device_token;
        public String os = "android";
        public String os_version = String.valueOf(Build.VERSION.SDK_INT);
        public String urban_airship_channel;

        @Override
        public String toString() {
            return "AccountPostBody{" +
                    "device_token='" + device_token + '\'' +
                    ", os='" + os + '\'' +
                    ", os_version='" + os_version + '\'' +
                    ", urban_airship_channel='" + urban_airship_channel + '\'' +
                    '}';
        }
    }

    @POST("/accounts")
    void requestAccountToken(
            @Body BFVideoApiService.AccountPostBody body,
            Callback<Response> callback);

    @POST("/accounts")
    Response requestAccountToken(@Body BFVideoApiService.AccountPostBody body);

    /**
     * page is sent as a query parameter: getPostsFeed(2) requests /posts/feed?page=2 relative to
     * the adapter's endpoint.
     */
    @GET("/posts/feed")
    void getPostsFeed(
            @Query("page") int page,
            Callback<Response> callback);

    @GET("/posts/feed")
    Response getPostsFeed(@Query("page") int page);

    @GET("/shows")
    void getShows(Callback<Response> callback);

    @GET("/shows")
    Response getShows();

    /**
     * showId fills the {showId} path segment, which Retrofit URL-encodes.
     */
    @GET("/shows/{showId}")
    void getShow(@Path("showId") String showId, Callback<Response> callback);

    @GET("/shows/{showId}")
    Response getShow(@Path("showId") String showId);

    @GET("/shows/{showId}/videos")
    void getVideosForShow(
            @Path("showId") String showId,
            @Query("page") int page,
            Callback<Response> callback);

    @GET("/shows/{showId}/videos")
    Response getVideosForShow(@Path("showId") String showId, @Query("page") int page);

    @GET("/videos")
    void getVideos(Callback<Response> callback);

    @GET("/videos")
    Response getVideos();

    @GET("/videos/{videoId}")
    void getVideo(@Path("videoId") String videoId, Callback<Response> callback);

    @GET("/videos/{videoId}")
    Response getVideo(@Path("videoId") String videoId);

    @GET("/discover")
    void getShowCollection(Callback<Response> callback);

    @GET("/discover")
    Response getShowCollection();

    class AuthRequestInterceptor implements RequestInterceptor {

        public static final String HEADER_X_TOKEN = "X-Token";
        private String mToken;

        public String getToken() {
            return mToken;
        }

        public void setToken(String token) {
            mToken = token;
        }

        @Override
        public void intercept(RequestFacade request) {
            if (!TextUtils.isEmpty(mToken)) {
                request.addHeader(HEADER_X_TOKEN, mToken);
            }
        }
    }
}
