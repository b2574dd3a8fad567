/*
 * Extends Leanback's ListRow with the Collection it was built from, fixed at construction, so code
 * handed the row can read the collection back.
 */
package com.velvera.video.widget;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.velvera.library.database.model.Collection;

/**
 * A browse row that remembers the collection it shows.
 */
public class CollectionListRow extends ListRow {
    private final Collection mCollection;

    public CollectionListRow(Collection collection, HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
        mCollection = collection;
    }

    public Collection getCollection() {
        return mCollection;
    }
}
