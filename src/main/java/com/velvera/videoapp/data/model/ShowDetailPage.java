/*
 * A show with one page of its videos; clone is a shallow field copy, so the copy shares the same
 * Show and videos list.
 */
package com.velvera.videoapp.data.model;

import java.util.List;

public class ShowDetailPage extends PageModel implements Cloneable{
    public Show show;
    public List<Video> videos;

    @Override
    public ShowDetailPage clone() {
        ShowDetailPage showDetailPage = null;
        try {
            showDetailPage = (ShowDetailPage) super.clone();
        } catch (CloneNotSupportedException ignored) {
            // Cannot fail.
        }
        return showDetailPage;
    }
}
