/*
 * Gson target for the API's response envelope: meta maps to PageMeta, and data holds whichever
 * payloads the endpoint sends. Every field is nullable because a response fills only the keys it
 * contains.
 */
package com.velvera.videoapp.data.network;

import android.support.annotation.Nullable;

import com.velvera.videoapp.data.model.Account;
import com.velvera.videoapp.data.model.PageMeta;
import com.velvera.videoapp.data.model.Playlist;
import com.velvera.videoapp.data.model.Post;
import com.velvera.videoapp.data.model.Show;
import com.velvera.videoapp.data.model.Video;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public final class BFVideoApiResponse {

    public @Nullable PageMeta meta;

    public @Nullable Data data;

    public final class Data {
        public @Nullable List<Playlist> playlists;
        public @Nullable Video video;
        @SerializedName("intro_video") public @Nullable Video introVideo;
        public @Nullable List<Video> videos;
        public @Nullable List<Post> posts;
        public @Nullable Show show;
        public @Nullable List<Show> shows;
        /**
         * The "accounts" key maps to a single Account object, not a list.
         */
        @SerializedName("accounts") public @Nullable Account account;
    }
}
