package com.velvera.videoapp.data.model;

import java.util.List;

/**
 * A playlist of a post; its first video is the one its feed card plays.
 */
public class Playlist extends Entity {
    private String id;
    private List<Video> videos;

    @Override
    public String getId() {
        return id;
    }

    public List<Video> getVideos() {
        return videos;
    }
}
