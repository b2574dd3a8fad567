// Stand-in for ExoPlayer r1.5's DataSource (the media player is not served): opens a URI for
// reading.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    InputStream open(String uri) throws IOException;
}
