/*
 * Prunes parsed feed data in place: posts without usable playlists and playlists without videos
 * are removed from the caller's own lists. Each removal is logged through Timber as a
 * DataContractViolationException, and nothing is thrown.
 */
package com.velvera.videoapp.data.network;

import com.velvera.videoapp.data.DataContractViolationException;
import com.velvera.videoapp.data.model.Playlist;
import com.velvera.videoapp.data.model.Post;
import com.velvera.videoapp.data.model.Video;

import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class BFVideoApiResponseHelper {

    /**
     * A null list is a no-op. The list must support Iterator.remove, or removal throws
     * UnsupportedOperationException, and a null element throws NullPointerException at
     * getPlaylists.
     */
    public void cleansePosts(List<Post> posts) {
        if (posts != null) {
            for (Iterator<Post> iter = posts.iterator(); iter.hasNext(); ) {
                Post post = iter.next();
                List<Playlist> playlists = post.getPlaylists();
                if (playlists == null || playlists.isEmpty()) {
                    iter.remove();
                    DataContractViolationException ex = new DataContractViolationException(
                            "Post was removed with Post.id=" + post.getId());
                    Timber.e(ex, ex.getMessage());
                } else {
                    // Playlists are cleansed first so that a post is still caught when every
                    // playlist lacks videos. For example, a post with two video-less playlists
                    // loses both here and is then removed itself.
                    this.cleansePlaylists(playlists);
                    if (playlists.isEmpty()) {
                        iter.remove();
                        DataContractViolationException ex = new DataContractViolationException(
                                "Post was removed with Post.id=" + post.getId());
                        Timber.e(ex, ex.getMessage());
                    }
                }
            }
        }
    }

    public void cleansePlaylists(List<Playlist> playlists) {
        if (playlists != null) {
            // Removing through the iterator rather than the list avoids a
            // ConcurrentModificationException during the loop.
            for (Iterator<Playlist> iter = playlists.iterator(); iter.hasNext(); ) {
                Playlist playlist = iter.next();
                List<Video> videos = playlist.getVideos();
                if (videos == null || videos.isEmpty()) {
                    iter.remove();
                    DataContractViolationException ex = new DataContractViolationException(
                            "Playlist was removed with Playlist.id=" + playlist.getId());
                    Timber.e(ex, ex.getMessage());
                }
            }
        }
    }
}
