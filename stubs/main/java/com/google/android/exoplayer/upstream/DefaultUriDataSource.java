// Stand-in for ExoPlayer r1.5's DefaultUriDataSource (the media player is not served): opens a
// URI with java.net (http(s) GET with the user agent; any response but 2xx is an IOException).
// The stand-in loads no media through it, so there are no transfers to meter.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultUriDataSource implements DataSource {
    private static final int TIMEOUT_MS = 8000;

    private final String mUserAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this(context, null, userAgent);
    }

    public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public InputStream open(String uri) throws IOException {
        URLConnection connection = new URL(uri).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", mUserAgent);
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code < 200 || code > 299) {
                ((HttpURLConnection) connection).disconnect();
                throw new IOException("Response code " + code + " for " + uri);
            }
        }
        return connection.getInputStream();
    }
}
