/*
 * Holds one video record as mapped from the API's JSON. Gson fills the fields by name, and
 * @SerializedName gives the JSON key wherever it differs from the field name. The getters and
 * setters expose the fields to the rest of the app. It extends Entity, supplying its getId, and
 * implements Cloneable so a caller can take a field-by-field copy through clone. Fields with a
 * getter but no setter, such as width, height, brand, aspectRatio or loopEnabled, change within
 * this class only through JSON mapping or clone.
 */
package com.velvera.videoapp.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("unused")
public class Video extends Entity implements Cloneable {
    private String id;
    private String title;
    /**
     * The same video at three qualities; VideoHelper chooses among these with fallbacks, so any
     * one of them may be null or empty.
     */
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("video_url_high")
    private String videoUrlHighQuality;
    @SerializedName("video_url_low")
    private String videoUrlLowQuality;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("default_thumbnail_url")
    private String defaultThumbnailUrl;
    private String source;
    /**
     * Gson turns the JSON value into a Date using whatever date handling is configured on the Gson
     * instance that parses the response.
     */
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("updated_at")
    private Date updatedAt;
    private String author;
    private String description;
    @SerializedName("external_id")
    private String externalId;
    private Show show;
    @SerializedName("is_promoted")
    private boolean isPromoted;
    @SerializedName("promotion_type")
    private String promotedType;
    private Brand brand;
    /**
     * Platform-specific URLs mapped from their own keys; VideoHelper's URL selection never reads
     * them.
     */
    @SerializedName("youtube_video_url")
    private String youtubeVideoUrl;
    @SerializedName("facebook_video_url")
    private String facebookVideoUrl;
    @SerializedName("instagram_video_url")
    private String instagramVideoUrl;
    @SerializedName("vine_video_url")
    private String vineVideoUrl;
    @SerializedName("duration")
    private int duration;
    /**
     * Read from the "window_video" key, so the JSON name does not follow the field name; toString
     * does not print this field.
     */
    @SerializedName("window_video")
    private Date windowedLabelExpiration;
    private int height;
    private int width;
    @SerializedName("aspect_ratio")
    private String aspectRatio;
    @SerializedName("loop")
    private boolean loopEnabled;

    /**
     * Satisfies Entity's getId with the API id string, which VideoHelper.hasMatchingVideoId
     * compares to decide whether two instances are the same video.
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrlHighQuality() {
        return videoUrlHighQuality;
    }

    public String getVideoUrlLowQuality() {
        return videoUrlLowQuality;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDefaultThumbnailUrl() {
        return defaultThumbnailUrl;
    }

    public void setDefaultThumbnailUrl(String defaultThumbnailUrl) {
        this.defaultThumbnailUrl = defaultThumbnailUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public Show getShow() {
        return show;
    }

    public void setShow(Show show) {
        this.show = show;
    }

    public boolean isPromoted() {
        return isPromoted;
    }

    public void setIsPromoted(boolean isPromoted) {
        this.isPromoted = isPromoted;
    }

    public String getPromotedType() {
        return promotedType;
    }

    public Brand getBrand() {
        return brand;
    }

    public String getYoutubeVideoUrl() {
        return youtubeVideoUrl;
    }

    public void setYoutubeVideoUrl(String youtubeVideoUrl) {
        this.youtubeVideoUrl = youtubeVideoUrl;
    }

    public String getFacebookVideoUrl() {
        return facebookVideoUrl;
    }

    public void setFacebookVideoUrl(String facebookVideoUrl) {
        this.facebookVideoUrl = facebookVideoUrl;
    }

    public String getInstagramVideoUrl() {
        return instagramVideoUrl;
    }

    public void setInstagramVideoUrl(String instagramVideoUrl) {
        this.instagramVideoUrl = instagramVideoUrl;
    }

    public String getVineVideoUrl() {
        return vineVideoUrl;
    }

    public void setVineVideoUrl(String vineVideoUrl) {
        this.vineVideoUrl = vineVideoUrl;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Date getWindowedLabelExpiration() {
        return windowedLabelExpiration;
    }

    public void setWindowedLabelExpiration(Date windowedLabelExipration) {
        this.windowedLabelExpiration = windowedLabelExipration;
    }

    /**
     * Prints every field except windowedLabelExpiration, using Show's and Brand's own toString.
     * Description and URLs appear in full, so the output grows with the content.
     */
    @Override
    public String toString() {
        return "Video{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", videoUrlHighQuality='" + videoUrlHighQuality + '\'' +
                ", videoUrlLowQuality='" + videoUrlLowQuality + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", defaultThumbnailUrl='" + defaultThumbnailUrl + '\'' +
                ", source='" + source + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", author='" + author + '\'' +
                ", description='" + description + '\'' +
                ", externalId='" + externalId + '\'' +
                ", show=" + show +
                ", isPromoted=" + isPromoted +
                ", promotedType='" + promotedType + '\'' +
                ", brand=" + brand +
                ", youtubeVideoUrl='" + youtubeVideoUrl + '\'' +
                ", facebookVideoUrl='" + facebookVideoUrl + '\'' +
                ", instagramVideoUrl='" + instagramVideoUrl + '\'' +
                ", vineVideoUrl='" + vineVideoUrl + '\'' +
                ", duration=" + duration +
                ", height=" + height +
                ", width=" + width +
                ", aspectRatio='" + aspectRatio + '\'' +
                ", loopEnabled=" + loopEnabled +
                '}';
    }

    /**
     * Returns a shallow copy: Object.clone copies each field's value, so the copy shares its Date,
     * Show and Brand instances with the original. Mutating a shared Date in place is seen through
     * both objects, while replacing a field through a setter affects only one.
     */
    @Override
    public Video clone() {
        Video video = null;
        try {
            // call clone in Object.
            video = (Video)super.clone();
        } catch(CloneNotSupportedException e) {// will never be thrown
        }
        // Had Object.clone thrown, video would still be null here and the caller would receive
        // null rather than an exception.
        return video;
    }
}
