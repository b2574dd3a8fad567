/*
 * Turns a streamed Jackson token sequence into Video and Collection models wrapped in holder
 * objects. readVideo and readCollection each consume one JSON object from the shared parser, field
 * by field. Each returns with the parser's current token on that object's closing brace, and the
 * callers rely on that position before they advance. parseVideoList and parseCollectionList run
 * them over each element of a top-level array. readCollection calls readVideo for every object in
 * its "videos" array and links the results through CollectionVideo. Fields with no mapping are
 * logged, not stored.
 */
package com.velvera.library.database;

import android.util.Log;

import com.velvera.library.database.model.Collection;
import com.velvera.library.database.model.CollectionVideo;
import com.velvera.library.database.model.Video;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BFObjectMapper {
    /**
     * Gates logD; while it is false, every debug message is dropped before it reaches Log.
     */
    private static boolean DEBUG = false;

    /**
     * Carries a parsed Video together with the collection_id, collection_name and collections
     * values from the same JSON object, which readVideo keeps beside the Video rather than on it.
     */
    public class VideoHolder {
        public Video video;
        public String collectionId;
        public String collectionName;
        /**
         * Stays null unless the object has a "collections" field; then it holds each array
         * element's text in order.
         */
        public ArrayList<String> collections;
    }

    public class CollectionHolder {
        public Collection collection;
    }

    /**
     * Accepts a parser on the object's START_OBJECT or one token before it; if neither holds, it
     * returns null and leaves the parser one token further on.
     */
    public VideoHolder readVideo(JsonParser jp) throws IOException {
        VideoHolder videoHolder = new VideoHolder();
        Video video = videoHolder.video  = new Video();

        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.nextToken();
        }

        if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
            while (jp.getCurrentToken() != JsonToken.END_OBJECT) {
                // On the opening brace of a top-level or array-element object there is no current
                // name, so that pass only steps onto the first FIELD_NAME.
                String fieldname = jp.getCurrentName();
                if (fieldname == null) {
                    jp.nextToken();
                    continue;
                }

                // Each mapped branch moves from the FIELD_NAME to its value and reads it; the
                // nextToken at the loop's end then lands on the next FIELD_NAME or the closing
                // brace.
                if (fieldname.equals("id")) {
                    jp.nextToken();
                    video.setId(jp.getText());
                } else if (fieldname.equals("title")) {
                    jp.nextToken();
                    video.setTitle(jp.getText());
                } else if (fieldname.equals("video_url")) {
                    jp.nextToken();
                    video.setVideoUrl(jp.getText());
                } else if (fieldname.equals("thumbnail_url")) {
                    jp.nextToken();
                    video.setThumbnailUrl(jp.getText());
                }
                else if (fieldname.equals("source")) {
                    jp.nextToken();
                    video.setSource(jp.getText());
                }
                else if (fieldname.equals("created_at")) {
                    jp.nextToken();
                    // Parsing with a ParsePosition returns null instead of throwing when the text
                    // does not match this UTC pattern ending in a literal Z, so a malformed date
                    // sets createdAt to null.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    video.setCreatedAt(simpleDateFormat.parse(jp.getText(), new ParsePosition(0)));
                } else if (fieldname.equals("updated_at")) {
                    jp.nextToken();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    video.setUpdatedAt(simpleDateFormat.parse(jp.getText(), new ParsePosition(0)));
                }
                else if (fieldname.equals("author")) {
                    jp.nextToken();
                    video.setAuthor(jp.getText());
                }
                else if (fieldname.equals("description")) {
                    jp.nextToken();
                    video.setDescription(jp.getText());
                }
                else if (fieldname.equals("external_id")) {
                    jp.nextToken();
                    video.setExternalId(jp.getText());
                }
                else if (fieldname.equals("collection_id")) {
                    jp.nextToken();
                    videoHolder.collectionId = jp.getText();
                    logD("collectionId " + videoHolder.collectionId);
                }
                else if (fieldname.equals("collection_name")) {
                    jp.nextToken();
                    videoHolder.collectionName = jp.getText();
                    logD("collectionName " + videoHolder.collectionName);
                }
                else if (fieldname.equals("collections")) {
                    // Steps from the FIELD_NAME onto '['. The loop then adds each following
                    // token's text as a scalar element until ']', where the shared nextToken below
                    // resumes.
                    if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                        jp.nextToken();
                    }
                    videoHolder.collections = new ArrayList<>();
                    while (jp.nextToken() != JsonToken.END_ARRAY) {
                        String collectionId = jp.getText();
                        videoHolder.collections.add(collectionId);
                    }
                }
                else{
                    logD("No mapping for " + fieldname);
                }
                jp.nextToken();
            }
        }else {
            videoHolder = null;
        }
        return videoHolder;
    }

    /**
     * Unlike readVideo, it never returns null. It expects the parser on the object's START_OBJECT
     * or the token before it, and returns with the parser on that object's END_OBJECT.
     */
    public CollectionHolder readCollection(JsonParser jp) throws IOException {
        CollectionHolder collectionHolder = new CollectionHolder();
        Collection collection = collectionHolder.collection = new Collection();

        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.nextToken();
        }
        while (jp.getCurrentToken() != JsonToken.END_OBJECT) {
            String fieldname = jp.getCurrentName();
            if (fieldname == null) {
                jp.nextToken();
                continue;
            }
            if (fieldname.equals("id")) {
                jp.nextToken();
                collection.setId(jp.getText());
            } else if (fieldname.equals("title")) {
                jp.nextToken();
                collection.setTitle(jp.getText());
            } else if (fieldname.equals("description")) {
                jp.nextToken();
                collection.setDescription(jp.getText());
            } else if (fieldname.equals("color")) {
                jp.nextToken();
                collection.setColor(jp.getText());
            } else if (fieldname.equals("is_following")) {
                jp.nextToken();
                // is_following and followers use the parser's typed readers, so the value must be
                // a JSON boolean or number, not text.
                collection.setFollowing(jp.getBooleanValue());
            } else if (fieldname.equals("name")) {
                jp.nextToken();
                collection.setName(jp.getText());
            } else if (fieldname.equals("followers")) {
                jp.nextToken();
                collection.setFollowers(jp.getIntValue());
            } else if (fieldname.equals("created_at")) {
                jp.nextToken();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                collection.setCreatedAt(simpleDateFormat.parse(jp.getText(), new ParsePosition(0)));
            } else if (fieldname.equals("updated_at")) {
                jp.nextToken();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                collection.setUpdatedAt(simpleDateFormat.parse(jp.getText(), new ParsePosition(0)));
            } else if (fieldname.equals("cover_photo_url")) {
                jp.nextToken();
                collection.setCoverPhotoUrl(jp.getText());
            } else if ("videos".equals(fieldname)) {
                // Moves onto '['; then each pass advances one token. readVideo reads an opening
                // brace and stops on the matching '}', so the next advance reaches the following
                // element or ']'.
                if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                    jp.nextToken();
                }
                while (jp.getCurrentToken() != JsonToken.END_ARRAY) {
                    jp.nextToken();
                    if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
                        VideoHolder videoHolder = readVideo(jp);
                        Video video = videoHolder.video;
                        CollectionVideo collectionVideo = new CollectionVideo(collection, video);
                        // Order is the video's zero-based position in this array, taken before the
                        // add: the third video object gets 2.
                        collectionVideo.setOrder(collection.getCollectionVideos().size());
                        collection.getCollectionVideos().add(collectionVideo);
                    }
                }
            }else {
                logD("No mapping for " + fieldname);
            }

            jp.nextToken();
        }
        return collectionHolder;
    }

    /**
     * Expects the parser before the array's '['. readVideo leaves each element on its '}', so the
     * loop's nextToken reaches the next '{' or the closing ']'. An empty array gives an empty
     * list.
     */
    public List<VideoHolder> parseVideoList(JsonParser jp) throws IOException {
        ArrayList<VideoHolder> holderList = new ArrayList<>();
        jp.nextToken();  // Get the '[' character to enter the array.
        jp.nextToken();  // The first '{', or the ']' of an empty array.
        while (jp.getCurrentToken() != JsonToken.END_ARRAY) {
            VideoHolder videoHolder = readVideo(jp);
            holderList.add(videoHolder);
            jp.nextToken();
        }
        return holderList;
    }

    public List<CollectionHolder> parseCollectionList(JsonParser jp) throws IOException {
        ArrayList<CollectionHolder> holderList = new ArrayList<>();
        jp.nextToken();  // Get the '[' character to enter the array.
        jp.nextToken();  // The first '{', or the ']' of an empty array.
        while (jp.getCurrentToken() != JsonToken.END_ARRAY) {
            CollectionHolder holder = readCollection(jp);
            holderList.add(holder);
            // Order is set after the add, so collections are numbered from 1: the first gets 1 and
            // the second 2, unlike the zero-based video order inside readCollection.
            holder.collection.setOrder(holderList.size());
            jp.nextToken();
        }
        return holderList;
    }

    private static void logD(String msg) {
        if (DEBUG) Log.d(BFObjectMapper.class.getSimpleName(), msg);
    }
}
