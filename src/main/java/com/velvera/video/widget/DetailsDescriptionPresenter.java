package com.velvera.video.widget;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.velvera.library.database.model.Collection;
import com.velvera.library.database.model.CollectionVideo;
import com.velvera.library.database.model.Video;

/**
 * A DetailsDescriptionPresenter binds the data to a Details overview row in the UI.
 * It extends {@link androidx.leanback.widget.AbstractDetailsDescriptionPresenter}
 * and handles Videos, CollectionVideos and Collections.
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    /**
     * Only Video, CollectionVideo and Collection are accepted. Any other type throws, and a null
     * item fails with a NullPointerException on getClass().
     */
    @Override
    protected void onBindDescription(ViewHolder vh, Object item) {
        if (item instanceof Video) {
            // A Video is used for a single video
            Video video = (Video) item;
            
            vh.getTitle().setText(video.getTitle());
            vh.getSubtitle().setText(video.getAuthor());
            vh.getBody().setText(video.getDescription());
        } else if(item instanceof CollectionVideo) {
            // A CollectionVideo is shown exactly like the Video it wraps.
            CollectionVideo collectionVideo = (CollectionVideo) item;
            Video video = collectionVideo.getVideo();
            
            vh.getTitle().setText(video.getTitle());
            vh.getSubtitle().setText(video.getAuthor());
            vh.getBody().setText(video.getDescription());
        } else if(item instanceof Collection) {
            // A Collection has no subtitle
            Collection collection = (Collection) item;
            
            // The subtitle is cleared, since a reused holder may still show a video's author.
            vh.getTitle().setText(collection.getTitle());
            vh.getSubtitle().setText("");
            vh.getBody().setText(collection.getDescription());
        } else {
            throw new IllegalArgumentException("No case for class " + item.getClass().getSimpleName());
        }
    }

}
