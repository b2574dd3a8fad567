/*
 * An ORMLite-mapped video row keyed by a string id, holding title, description, author, source,
 * playback and thumbnail URLs, an external id and created and updated timestamps. Each field is
 * set through its own setter; createdAt and updatedAt have setters but no getters here, so they
 * are written through this class but not read back.
 */
package com.velvera.library.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Video extends Entity<String> {

    /**
     * id = true makes this string the primary key, so two videos with the same id map to one row.
     */
    @DatabaseField(id = true) private String id;
    @DatabaseField private String title;
    @DatabaseField private String description;
    @DatabaseField private String author;
    @DatabaseField private String source;
    @DatabaseField private String videoUrl;
    @DatabaseField private String thumbnailUrl;
    @DatabaseField private String externalId;
    @DatabaseField private Date createdAt;
    @DatabaseField private Date updatedAt;

    public Video() {
        // needed by ormlite
    }

    /**
     * Overrides the Entity accessor, so generic code can read the key without knowing the concrete
     * type.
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Prints only id, title and source, which keeps log lines short; the URLs and timestamps are
     * left out.
     */
    @Override
    public String toString() {
        return "Video{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", source='" + source + '\'' +
                '}';
    }
}
