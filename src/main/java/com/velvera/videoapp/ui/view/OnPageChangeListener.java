package com.velvera.videoapp.ui.view;

/**
 * Page callbacks keyed by a generic position type T instead of an int index, so pages can be
 * identified by whatever value the pager uses.
 */
public interface OnPageChangeListener<T> {

    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position The first page currently being displayed.
     * @param positionOffset Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    void onPageScrolled(T position, float positionOffset, int positionOffsetPixels);

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param position The new selected page.
     */
    void onPageSelected(T position);

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     */
    void onPageScrollStateChanged(int state);
}
