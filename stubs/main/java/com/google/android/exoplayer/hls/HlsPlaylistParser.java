// Stand-in for ExoPlayer r1.5's HlsPlaylistParser (the media player is not served): reads .m3u8
// text into a master playlist (it has #EXT-X-STREAM-INF) or a media playlist (its length is the
// sum of #EXTINF); text that does not start with #EXTM3U is an error.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().equals("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + connectionUrl);
        }
        boolean isMaster = false;
        double durationSeconds = -1;
        List<String> subtitles = new ArrayList<>();
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                isMaster = true;
            } else if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=SUBTITLES")) {
                subtitles.add(line);
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length()).split(",", 2)[0];
                try {
                    durationSeconds = Math.max(durationSeconds, 0) + Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    throw new IOException("Bad #EXTINF in " + connectionUrl + ": " + line, e);
                }
            }
        }
        if (isMaster) {
            return new HlsMasterPlaylist(subtitles);
        }
        return new HlsPlaylist(durationSeconds < 0 ? ExoPlayer.UNKNOWN_TIME : Math.round(durationSeconds * 1000));
    }
}
