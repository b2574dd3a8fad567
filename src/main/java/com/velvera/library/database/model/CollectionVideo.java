/*
 * Join entity that ties one Collection to one Video with a numeric order, stored by ORMLite. Its
 * id is built from the collection id and the video id and rebuilt when either side is replaced, so
 * the same pair always yields the same id.
 */
package com.velvera.library.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CollectionVideo extends Entity<String> {

    @DatabaseField(id = true) private String id;
    /**
     * foreignAutoRefresh makes ORMLite load the referenced object when this row is read, not only
     * its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true) Collection collection;
    @DatabaseField(foreign = true, foreignAutoRefresh = true) Video video;
    @DatabaseField double order;

    public CollectionVideo() {
        // needed by ormlite
    }

    /**
     * Takes the collection's id string, not the Collection: collection "c1" and a video with id
     * "v9" give "c1_v9".
     */
    public static String createId(String collection, Video video) {
        return collection + "_" + video.getId();
    }

    public CollectionVideo(Collection collection, Video video) {
        this.collection = collection;
        this.video = video;
        this.id = createId(collection.getId(), video);
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public Collection getCollection() {
        return collection;
    }

    /**
     * Both setters rebuild the id from both sides, so the other reference must already be non-null
     * or the call fails.
     */
    public void setCollection(Collection collection) {
        this.collection = collection;
        this.id = createId(collection.getId(), video);
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
        this.id = createId(collection.getId(), video);
    }

    public double getOrder() {
        return order;
    }

    public void setOrder(double order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "CollectionVideo{" +
                "id='" + id + '\'' +
                ", collection=" + collection +
                ", video=" + video +
                ", order=" + order +
                '}';
    }
}
