// Stand-in for the phone and TV video API servers, which cannot be had here (see the class comment).
package com.velvera.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone and TV video API servers, which cannot be had here: a small HTTP/1.1
 * server on 127.0.0.1 (a free port) that answers from the data files in stubs/server/data
 * (shows, videos, feed, channels), every reply computed from them and the request. It is written
 * on a plain socket because the JDK's com.sun.net.httpserver rewrites the header name "X-Token" to
 * "X-token", and both apps match that name case-sensitively.
 *
 * Base URL http://127.0.0.1:PORT/v1/ (baseUrl(); printed on start). Every API reply carries
 * X-Token: the request's token when this server issued it, else a fresh one.
 * Phone API (BFVideoApiService), JSON {"meta": ..., "data": ...}:
 *   POST accounts -> 201 with a new token; GET discover, shows -> data.shows; shows/{id} -> data.show;
 *   shows/{id}/videos?page=N, posts/feed?page=N, videos?page=N -> PAGE_SIZE items a page and
 *   meta.next_page_url ("" on the last page); videos/{id} -> data.video; unknown ids -> 404.
 * TV API (BFVideoApiClient): GET channels -> JSON array of channels with their videos;
 *   channels/{id} -> one channel.
 * Media: each .m3u8 URL handed out answers an HLS playlist (segments named only), each image URL a
 *   placeholder PNG, as do {base}vi/{external_id}/{maxres,hq,mq}default.jpg for the youtube videos
 *   (the TV app's YouTube thumbnail host, YouTubeUtil.THUMBNAIL_HOST); any other path 404.
 * Analytics: POST {base}events with a JSON body sent with Content-Length -> 204; events() returns
 *   the bodies. requests() lists "METHOD /path?query" of each request, plus " X-Token=t" if sent.
 */
public final class LocalApiServer {

    public static final int PAGE_SIZE = 3;
    private static final String[] TV_VIDEO_FIELDS = {"id", "title", "description", "author",
            "source", "video_url", "thumbnail_url", "external_id", "created_at", "updated_at"};

    private final ServerSocket mSocket;
    private final String mBase;
    private final Map<String, JsonObject> mShows = new LinkedHashMap<>();
    private final Map<String, JsonObject> mVideos = new LinkedHashMap<>();
    private final Map<String, JsonObject> mChannels = new LinkedHashMap<>();
    private final List<JsonElement> mPosts = new ArrayList<>();
    private final JsonObject mIntroVideo;
    private final Map<String, Integer> mDurations = new HashMap<>();
    private final Set<String> mImages = new HashSet<>();
    private final Set<String> mTokens = new HashSet<>();
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private final List<String> mRequests = new CopyOnWriteArrayList<>();

    public static LocalApiServer start() {
        return start(0);
    }

    /** On the given port (0: a free one), e.g. to come back where a stopped server was. */
    public static LocalApiServer start(int port) {
        try {
            LocalApiServer server = new LocalApiServer(new File("stubs/server/data"), port);
            System.out.println("LocalApiServer: " + server.mBase);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private LocalApiServer(File dir, int port) throws IOException {
        mSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        mBase = "http://127.0.0.1:" + mSocket.getLocalPort() + "/v1/";
        for (JsonElement e : read(dir, "shows.json").getAsJsonArray()) {
            JsonObject show = e.getAsJsonObject();
            String id = show.get("id").getAsString();
            url(show, "cover_photo_url", "images/show-" + id + "-cover.png");
            url(show, "double_width_cover_url", "images/show-" + id + "-wide.png");
            url(show, "avatar_image_url", "images/show-" + id + "-avatar.png");
            brand(show);
            show.addProperty("size", 0);
            mShows.put(id, show);
        }
        for (JsonElement e : read(dir, "videos.json").getAsJsonArray()) {
            JsonObject video = e.getAsJsonObject();
            String id = video.get("id").getAsString();
            for (String quality : new String[] {"", "_low", "_high"}) {
                video.addProperty("video_url" + quality, mBase + "media/" + id + quality + ".m3u8");
                mDurations.put("/v1/media/" + id + quality + ".m3u8", video.get("duration").getAsInt());
            }
            boolean youtube = "youtube".equals(video.get("source").getAsString());
            url(video, "thumbnail_url", "images/video-" + id + (youtube ? "-hqdefault.jpg" : ".png"));
            for (String size : youtube ? new String[] {"maxres", "hq", "mq"} : new String[0]) {
                mImages.add("/v1/vi/" + video.get("external_id").getAsString() + "/" + size + "default.jpg");
            }
            url(video, "default_thumbnail_url", "images/video-" + id + "-default.png");
            brand(video);
            JsonObject show = mShows.get(video.remove("show").getAsString());
            show.addProperty("size", show.get("size").getAsInt() + 1);
            video.add("show", show);
            mVideos.put(id, video);
        }
        JsonObject feed = read(dir, "feed.json").getAsJsonObject();
        mIntroVideo = mVideos.get(feed.get("intro_video").getAsString());
        for (JsonElement post : feed.getAsJsonArray("posts")) {
            for (JsonElement playlist : post.getAsJsonObject().getAsJsonArray("playlists")) {
                playlist.getAsJsonObject().add("videos",
                        videos(playlist.getAsJsonObject().getAsJsonArray("videos"), false));
            }
            mPosts.add(post);
        }
        for (JsonElement e : read(dir, "channels.json").getAsJsonArray()) {
            JsonObject channel = e.getAsJsonObject();
            JsonArray videos = videos(channel.remove("videos").getAsJsonArray(), true);
            url(channel, "cover_photo_url", "images/channel-" + channel.get("id").getAsString() + ".png");
            channel.add("videos", videos);
            mChannels.put(channel.get("id").getAsString(), channel);
        }
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = mSocket.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        });
                        worker.setDaemon(true);
                        worker.start();
                    }
                } catch (IOException closed) {
                    // stop() closed the socket.
                }
            }
        }, "LocalApiServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String baseUrl() {
        return mBase;
    }

    public void stop() {
        try {
            mSocket.close();
        } catch (IOException ignored) {
        }
    }

    public List<String> events() {
        return new ArrayList<>(mEvents);
    }

    public List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    private static JsonElement read(File dir, String name) throws IOException {
        try (Reader reader = new FileReader(new File(dir, name))) {
            return new JsonParser().parse(reader);
        }
    }

    private void url(JsonObject o, String key, String path) {
        o.addProperty(key, mBase + path);
        mImages.add("/v1/" + path);
    }

    private void brand(JsonObject o) {
        if (o.has("brand")) {
            JsonObject brand = o.getAsJsonObject("brand");
            url(brand, "image_url", "images/brand-"
                    + brand.get("name").getAsString().toLowerCase().replace(' ', '-') + ".png");
        }
    }

    /** The videos of these ids, whole for the phone API or in the TV API's flat form. */
    private JsonArray videos(JsonArray ids, boolean tv) {
        JsonArray result = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject video = mVideos.get(id.getAsString());
            if (tv) {
                JsonObject flat = new JsonObject();
                for (String key : TV_VIDEO_FIELDS) {
                    if (video.has(key)) {
                        flat.add(key, video.get(key));
                    }
                }
                video = flat;
            }
            result.add(video);
        }
        return result;
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            String[] requestLine = line(in).split(" ");
            if (requestLine.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            // Only a Content-Length body is read: a body sent chunked, with no Content-Length,
            // comes out empty here and its chunks stay unread, whereas an HTTP/1.1 server must
            // decode chunked request bodies.
            byte[] body = new byte[headers.containsKey("content-length")
                    ? Integer.parseInt(headers.get("content-length")) : 0];
            in.readFully(body);
            String method = requestLine[0];
            String uri = requestLine[1];
            String sentToken = headers.get("x-token");
            mRequests.add(method + " " + uri + (sentToken != null ? " X-Token=" + sentToken : ""));
            String path = uri.split("\\?")[0];
            Map<String, String> query = new HashMap<>();
            if (uri.contains("?")) {
                for (String pair : uri.substring(uri.indexOf('?') + 1).split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
            OutputStream out = socket.getOutputStream();
            if (mDurations.containsKey(path)) {
                reply(out, 200, "application/vnd.apple.mpegurl", null, playlist(path).getBytes(StandardCharsets.UTF_8));
            } else if (mImages.contains(path)) {
                // The YouTube-style paths end in .jpg but get PNG bytes labelled image/png,
                // whereas YouTube's thumbnail host serves JPEG images at those paths.
                reply(out, 200, "image/png", null, image(path));
            } else if (!path.startsWith("/v1/")) {
                reply(out, 404, "text/plain", null, new byte[0]);
            } else {
                String token;
                synchronized (mTokens) {
                    token = sentToken != null && mTokens.contains(sentToken) && !path.equals("/v1/accounts")
                            ? sentToken : "token-" + (mTokens.size() + 1);
                    mTokens.add(token);
                }
                String bodyText = new String(body, StandardCharsets.UTF_8);
                Object[] result = api(method, path.substring(4), query, bodyText);
                byte[] json = result[1] == null ? new byte[0]
                        : result[1].toString().getBytes(StandardCharsets.UTF_8);
                reply(out, (Integer) result[0], "application/json; charset=utf-8", token, json);
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("LocalApiServer: " + e);
        }
    }

    /** Returns {status, JSON body or null}; path is the part below /v1/. */
    private Object[] api(String method, String path, Map<String, String> query, String body) {
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JsonObject data = new JsonObject();
        switch (method + " " + path) {
            case "POST accounts":
                JsonObject account = new JsonObject();
                account.addProperty("id", String.valueOf(mTokens.size()));
                JsonElement sent = body.isEmpty() ? null : new JsonParser().parse(body);
                if (sent != null && sent.getAsJsonObject().has("urban_airship_channel")) {
                    account.add("urban_airship_channel", sent.getAsJsonObject().get("urban_airship_channel"));
                }
                data.add("accounts", account);
                return new Object[] {201, envelope(null, data)};
            case "POST events":
                mEvents.add(body);
                return new Object[] {204, null};
            case "GET posts/feed":
                if (page == 1) {
                    data.add("intro_video", mIntroVideo);
                }
                return page("posts/feed", "posts", mPosts, page, data);
            case "GET discover":
            case "GET shows":
                data.add("shows", array(new ArrayList<JsonElement>(mShows.values())));
                return new Object[] {200, envelope(null, data)};
            case "GET videos":
                return page("videos", "videos", new ArrayList<JsonElement>(mVideos.values()), page, data);
            case "GET channels":
                return new Object[] {200, array(new ArrayList<JsonElement>(mChannels.values()))};
        }
        // Lookups by id: shows/{id}, shows/{id}/videos, videos/{id}, channels/{id}.
        String[] p = path.split("/");
        Map<String, JsonObject> table = p[0].equals("shows") ? mShows : p[0].equals("videos") ? mVideos
                : p[0].equals("channels") ? mChannels : new HashMap<String, JsonObject>();
        boolean showVideos = p.length == 3 && p[0].equals("shows") && p[2].equals("videos");
        JsonObject found = method.equals("GET") && (p.length == 2 || showVideos) ? table.get(p[1]) : null;
        if (found == null) {
            JsonObject meta = new JsonObject();
            meta.addProperty("message", "Not found: " + method + " /v1/" + path);
            return new Object[] {404, envelope(meta, null)};
        } else if (showVideos) {
            List<JsonElement> videos = new ArrayList<>();
            for (JsonObject video : mVideos.values()) {
                if (video.get("show") == found) {
                    videos.add(video);
                }
            }
            return page(path, "videos", videos, page, data);
        } else if (p[0].equals("channels")) {
            return new Object[] {200, found};
        }
        data.add(p[0].equals("shows") ? "show" : "video", found);
        return new Object[] {200, envelope(null, data)};
    }

    private Object[] page(String path, String key, List<JsonElement> items, int page, JsonObject data) {
        int from = (page - 1) * PAGE_SIZE;
        int to = Math.min(items.size(), from + PAGE_SIZE);
        data.add(key, array(items.subList(Math.max(0, Math.min(from, to)), Math.max(0, to))));
        JsonObject meta = new JsonObject();
        meta.addProperty("total_count", items.size());
        meta.addProperty("page_size", PAGE_SIZE);
        meta.addProperty("next_page_url", to < items.size() ? mBase + path + "?page=" + (page + 1) : "");
        meta.addProperty("previous_page_url", page > 1 ? mBase + path + "?page=" + (page - 1) : "");
        return new Object[] {200, envelope(meta, data)};
    }

    private static JsonArray array(List<JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }

    private static JsonObject envelope(JsonObject meta, JsonObject data) {
        JsonObject envelope = new JsonObject();
        envelope.add("meta", meta);
        envelope.add("data", data);
        return envelope;
    }

    /** An HLS media playlist cutting the video's duration into segments of up to 5 s. */
    private String playlist(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".m3u8".length());
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:5\n#EXT-X-MEDIA-SEQUENCE:0\n");
        int left = mDurations.get(path);
        // The playlist names segments such as "7-0.ts", but no path is ever served for them, so a
        // player gets the playlist and its durations and then a 404 for each segment.
        for (int i = 0; left > 0; i++, left -= 5000) {
            text.append("#EXTINF:").append(Math.min(left, 5000) / 1000f).append(",\n")
                    .append(name).append('-').append(i).append(".ts\n");
        }
        return text.append("#EXT-X-ENDLIST\n").toString();
    }

    /** A 16x9 PNG of one colour taken from the path, so different images look different. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 9; y++) {
                image.setRGB(x, y, path.hashCode() & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void reply(OutputStream out, int status, String type, String token, byte[] body)
            throws IOException {
        // The reason phrase is "OK" for every status under 300, 201 and 204 included, and "Not
        // Found" for every other status, whereas HTTP's standard phrases are "Created" for 201 and
        // "No Content" for 204.
        String head = "HTTP/1.1 " + status + (status < 300 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n"
                + (token != null ? "X-Token: " + token + "\r\n" : "") + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
