/*
 * Turns a long URL into a short one through the Bitly shorten endpoint: initialize builds a base
 * request URI from a login and key, and each createShortenedUrl call appends the long URL, sends a
 * GET through one shared Volley queue and passes the parsed result or an error text to a listener.
 * All state is static and shared by every caller, so initialize must run before any shortening,
 * and a later initialize call replaces the base URI for later requests.
 */
package com.velvera.toolkit.util;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velvera.toolkit.sharmo.ShareManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Bitly {

    private static final String TAG = LogUtil.makeLogTag(ShareManager.class);

    private static String BITLY_SHORTEN_ENDPOINT = "https://api.bitly.com/shorten";

    public static final String VERSION_QUERY_PARAM = "version";
    public static final String LOGIN__QUERY_PARAM = "login";
    public static final String API_KEY_QUERY_PARAM = "apiKey";
    public static final String FORMAT_QUERY_PARAM = "format";
    public static final String HISTORY_QUERY_PARAM = "history";
    public static final String LONG_URL_QUERY_PARAM = "longUrl";

    /**
     * Callbacks for createShortenedUrl; onError is also called at once, on the caller's thread,
     * when initialize has not run yet.
     */
    public interface BitlyResponseListener {
        void onComplete(String url);

        void onError(String error);
    }

    private static String mUserName;
    private static String mApiKey;
    private static Uri mBitlyUri;
    private static RequestQueue sRequestQueue;

    /**
     * Each value is added as a separate query parameter by Uri.Builder, which encodes it, so the
     * login and key may contain reserved characters.
     */
    public static void initialize(String username, String apiKey) {
        mUserName = username;
        mApiKey = apiKey;

        Uri.Builder builder = Uri.parse(BITLY_SHORTEN_ENDPOINT).buildUpon();
        builder.appendQueryParameter(VERSION_QUERY_PARAM, "2.0.1");
        builder.appendQueryParameter(LOGIN__QUERY_PARAM, mUserName);
        builder.appendQueryParameter(API_KEY_QUERY_PARAM, mApiKey);
        builder.appendQueryParameter(FORMAT_QUERY_PARAM, "json");
        builder.appendQueryParameter(HISTORY_QUERY_PARAM, "1");
        mBitlyUri = builder.build();
    }

    /**
     * The context is used only on the first call, to build the shared queue from its application
     * context.
     */
    public static void createShortenedUrl(Context context, final String url,
                                          final BitlyResponseListener listener) {
        if (mBitlyUri != null) {
            // buildUpon works on a new builder, so the shared base URI never gains a longUrl
            // parameter from earlier calls.
            Uri requestUri = mBitlyUri.buildUpon().appendQueryParameter(LONG_URL_QUERY_PARAM, url).build();
            // One queue serves every call, so its dispatcher threads are started only once.
            if (sRequestQueue == null) {
                sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            StringRequest request = new StringRequest(Request.Method.GET,
                    requestUri.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtil.d(TAG, response);
                    String shortUrl = parseUrlFromResponse(response, url);
                    // shortUrl is the original URL when the body has no "results" object, no entry
                    // for the URL or is not JSON, and null when the entry has no "shortUrl".
                    listener.onComplete(shortUrl);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    listener.onError(volleyError.toString());
                }
            });

            sRequestQueue.add(request);
        } else {
            listener.onError("The Bitly initialize method must be called before shortening urls");
        }
    }

    /**
     * For a body of {"results":{"X":{"shortUrl":"Y"}}} and originalUrl X, the lookup reaches the
     * inner object and returns Y.
     */
    private static String parseUrlFromResponse(String responseBody, String originalUrl) {
        String url = originalUrl;
        try {
            JSONObject json = new JSONObject(responseBody);
            JSONObject resultsJson = json.optJSONObject("results");
            if (resultsJson != null) {
                // The entry is looked up by the exact string the caller passed, so it must match
                // the response key character for character.
                JSONObject jsonObject = resultsJson.optJSONObject(originalUrl);
                if (jsonObject != null) {
                    url = jsonObject.optString("shortUrl", null);
                }
            }
        } catch (JSONException e) {
            // On a body that is not JSON, url keeps the original value.
            e.printStackTrace();
        }

        return url;
    }
}
