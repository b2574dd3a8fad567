/*
 * Page number and server pagination metadata shared by paged result models.
 */
package com.velvera.videoapp.data.model;

public abstract class PageModel {
    public int pageNumber;

    public PageMeta meta;
}
