package com.velvera.videoapp.data.model;

import java.util.List;

/**
 * A feed post: the feed shows one card per playlist.
 */
public class Post extends Entity {
    private String id;
    private List<Playlist> playlists;

    @Override
    public String getId() {
        return id;
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }
}
