/*
 * Feed page holding an optional intro video and a list of posts that starts empty. clone copies
 * fields shallowly, so the copy shares the same list and Video.
 */
package com.velvera.videoapp.data.model;

import java.util.ArrayList;
import java.util.List;

public class FeedPage extends PageModel implements Cloneable {
    public Video introVideo;
    public List<Post> posts;

    public FeedPage() {
        posts = new ArrayList<>();
    }

    @Override
    public FeedPage clone() {
        FeedPage feedPage = null;
        try {
            feedPage = (FeedPage) super.clone();
        } catch (CloneNotSupportedException ignored) {
            // Cannot fail.
        }
        return feedPage;
    }
}
