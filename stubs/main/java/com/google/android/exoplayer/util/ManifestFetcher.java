// Stand-in for ExoPlayer r1.5's ManifestFetcher (the media player is not served): singleLoad
// really GETs the manifest URL on a background thread and parses it, then answers on the given
// looper: onSingleManifest, or onSingleManifestError for a dead URL, a non-2xx answer or text the
// parser refuses.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

public class ManifestFetcher<T> {

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }

    private final String mManifestUri;
    private final DataSource mDataSource;
    private final UriLoadable.Parser<T> mParser;

    public ManifestFetcher(String manifestUri, DataSource dataSource, UriLoadable.Parser<T> parser) {
        mManifestUri = manifestUri;
        mDataSource = dataSource;
        mParser = parser;
    }

    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(callbackLooper);
        new Thread("ManifestFetcher") {
            @Override
            public void run() {
                try (InputStream inputStream = mDataSource.open(mManifestUri)) {
                    final T manifest = mParser.parse(mManifestUri, inputStream);
                    handler.post(() -> callback.onSingleManifest(manifest));
                } catch (final IOException e) {
                    handler.post(() -> callback.onSingleManifestError(e));
                }
            }
        }.start();
    }
}
