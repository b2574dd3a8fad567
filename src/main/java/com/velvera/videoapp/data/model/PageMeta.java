package com.velvera.videoapp.data.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Meta data describing this paginated result set. Contains information to retrieve
 * the other results pages.
 */
public final class PageMeta {

    /** Total results count */
    @SerializedName("total_count")
    public int totalCount;

    /** URL for retrieving the next page */
    @SerializedName("next_page_url")
    @Nullable
    public String nextPageUrl;

    /** URL for retrieving the previous page */
    @SerializedName("previous_page_url")
    @Nullable
    public String previousPageUrl;

    /** Page size */
    @SerializedName("page_size")
    public int pageSize;

    /** Optional Message from server */
    @Nullable
    public String message;
}
