// Stand-in for ExoPlayer r1.5's UriLoadable (the media player is not served): only its Parser,
// which turns what a URI returned into an object.
package com.google.android.exoplayer.util;

import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable {
    private UriLoadable() {
    }

    public interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }
}
