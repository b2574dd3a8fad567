/*
 * An ORMLite-mapped row for a collection of videos, keyed by a string id, holding title,
 * description, name, a color string, follow state and follower count, timestamps, a cover photo
 * URL and a double order value. Its list of CollectionVideo entries is kept only in memory beside
 * the stored fields. parseColor turns the stored color string into an Android color int and falls
 * back to dark gray when it cannot.
 */
package com.velvera.library.database.model;

import android.graphics.Color;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable
public class Collection extends Entity<String> {

    /**
     * Used by parseColor when the channel has no color or one Color cannot read.
     */
    private static final int DEFAULT_COLOR = Color.DKGRAY;

    /**
     * id = true makes this string the table's primary key, so lookups and updates by id go through
     * it; no id is generated.
     */
    @DatabaseField(id = true) private String id;
    @DatabaseField private String title;
    @DatabaseField private String description;
    @DatabaseField private String name;
    @DatabaseField private String color;
    @DatabaseField private boolean following;
    @DatabaseField private int followers;
    @DatabaseField private Date createdAt;
    @DatabaseField private Date updatedAt;
    @DatabaseField private String coverPhotoUrl;
    @DatabaseField private double order;

    /**
     * Filled by the parser; the rows themselves are CollectionVideo entries, so this is not stored.
     */
    private List<CollectionVideo> collectionVideos = new ArrayList<>();

    /**
     * ORMLite builds instances through this no-argument constructor when it reads rows, then fills
     * the fields.
     */
    public Collection() {
        // needed by ormlite
    }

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

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it does not know; any
     * RuntimeException is caught here, so "#FF0000" gives opaque red and an unknown name gives
     * DEFAULT_COLOR.
     */
    public int parseColor() {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return DEFAULT_COLOR;
        }
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public void setCoverPhotoUrl(String coverPhotoUrl) {
        this.coverPhotoUrl = coverPhotoUrl;
    }

    public double getOrder() {
        return order;
    }

    public void setOrder(double order) {
        this.order = order;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds to it changes this object; it
     * starts empty.
     */
    public List<CollectionVideo> getCollectionVideos() {
        return collectionVideos;
    }

    @Override
    public String toString() {
        return "Collection{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", order=" + order +
                '}';
    }
}
