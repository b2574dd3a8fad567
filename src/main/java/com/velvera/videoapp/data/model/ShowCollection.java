/*
 * Plain holder for a list of shows; getShows returns the stored list itself, null until set.
 */
package com.velvera.videoapp.data.model;

import java.util.List;

public class ShowCollection {
    private List<Show> mShows;

    public List<Show> getShows() {
        return mShows;
    }

    public void setShows(List<Show> shows) {
        mShows = shows;
    }
}
