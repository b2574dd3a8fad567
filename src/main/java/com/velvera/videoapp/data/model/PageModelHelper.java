/*
 * hasNext is true only for a non-null page whose meta holds a non-empty next-page URL.
 */
package com.velvera.videoapp.data.model;

import android.text.TextUtils;

public class PageModelHelper {

    public static boolean hasNext(PageModel page) {
        return page != null && page.meta != null && !TextUtils.isEmpty(page.meta.nextPageUrl);
    }
}
