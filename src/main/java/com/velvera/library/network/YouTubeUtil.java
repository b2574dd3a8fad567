package com.velvera.library.network;

/**
 * Thumbnail URLs of a YouTube video, built from its id.
 */
public class YouTubeUtil {
    /**
     * Where the thumbnails are served; non-final, like BFVideoApiClient.Domain, so a run can point
     * it elsewhere.
     */
    public static String THUMBNAIL_HOST = "https://i.ytimg.com/vi/";

    private YouTubeUtil() {}

    public static String buildMaxQualityThumbnail(String externalId) {
        return THUMBNAIL_HOST + externalId + "/maxresdefault.jpg";
    }

    public static String buildHighQualityThumbnail(String externalId) {
        return THUMBNAIL_HOST + externalId + "/hqdefault.jpg";
    }

    public static String buildMediumQualityThumbnail(String externalId) {
        return THUMBNAIL_HOST + externalId + "/mqdefault.jpg";
    }
}
