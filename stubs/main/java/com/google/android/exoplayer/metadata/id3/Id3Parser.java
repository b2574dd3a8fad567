// Stand-in for ExoPlayer r1.5's Id3Parser (the media player is not served): no samples are read,
// so it parses nothing.
package com.google.android.exoplayer.metadata.id3;

import com.google.android.exoplayer.metadata.MetadataParser;

import java.util.List;

public final class Id3Parser implements MetadataParser<List<Id3Frame>> {
}
