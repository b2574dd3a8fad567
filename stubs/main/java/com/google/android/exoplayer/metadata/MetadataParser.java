// Stand-in for ExoPlayer r1.5's MetadataParser (the media player is not served): no samples are
// read, so there is no metadata to parse.
package com.google.android.exoplayer.metadata;

public interface MetadataParser<T> {
}
