package com.velvera.videoapp.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvera.videoapp.adapter.CollectionAdapter;

/**
 * Places equal sized spacing between items in a collection view, using the {@link CollectionAdapter}
 * and its generated {@link CollectionAdapter.ItemSpacingOffsets}.
 *
 * Note: This class does not draw any dividers. It only offsets view bounds to provide room for
 * visible dividers. Use a {@link RecyclerView.ItemDecoration} that draws dividers to create
 * dividers between items.
 */
public class CollectionSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private static final int INVALID_COLUMN = -1;

    private final CollectionAdapter mAdapter;
    private final int mBottomPadding;

    /**
     * Creates an instance of this decoration class.
     *
     * @param adapter data adapter that describes spacing needs for RecyclerView
     */
    public CollectionSpacingItemDecoration(final CollectionAdapter adapter) {
        this(adapter, 0);
    }

    /**
     * Creates an instance of this decoration class.
     *
     * @param adapter       data adapter that describes spacing needs for RecyclerView
     * @param bottomPadding a fixed amount of padding in pixels to apply to the bottom of
     *                      the last RecyclerView row allow for dynamic content below the list
     *                      when scrolling down to the end of the list.
     */
    public CollectionSpacingItemDecoration(final CollectionAdapter adapter, final int bottomPadding) {
        Preconditions.checkNotNull(adapter, "Adapter can't be null");
        mAdapter = adapter;
        mBottomPadding = bottomPadding;
    }

    @Override
    public void getItemOffsets(
            final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int position = parent.getChildLayoutPosition(view);
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Without a layout manager, no offsets are applied.
        if (layoutManager == null) {
            return;
        }
        final CollectionAdapter.ItemSpacingOffsets spacingOffsets = mAdapter.generateSpacingOffsetsForPosition(
                position);
        // set top padding for the first row of items
        if (position < spacingOffsets.columnCount && spacingOffsets.topPadding > 0) {
            outRect.top = spacingOffsets.topPadding;
        }
        if (!spacingOffsets.isHeaderOrFooter) {
            // add equal size spacing between items
            final int column;
            if (spacingOffsets.mappedColumn != INVALID_COLUMN) {
                column = spacingOffsets.mappedColumn;
            } else {
                // Fallback column: internalGroupOffset 7 with 3 columns gives column 1.
                // columnCount must be non-zero here and in the divisions below.
                column = spacingOffsets.internalGroupOffset % spacingOffsets.columnCount;
            }
            if (spacingOffsets.includeEdge) {
                // Spacing on both outer edges. With spacing 30 and 3 columns, left/right are
                // 30/10, 20/20 and 10/30, so every gap and both edges come to 30.
                outRect.left = spacingOffsets.spacing - spacingOffsets.spacing * column / spacingOffsets.columnCount;
                outRect.right = (column + 1) * spacingOffsets.spacing / spacingOffsets.columnCount;
                outRect.bottom = spacingOffsets.spacing;
            } else {
                // No outer edges. With spacing 30 and 3 columns, left/right are 0/20, 10/10 and
                // 20/0, so each inner gap is 30.
                outRect.left = spacingOffsets.spacing * column / spacingOffsets.columnCount;
                outRect.right = spacingOffsets.spacing - (column + 1) * spacingOffsets.spacing
                        / spacingOffsets.columnCount;
                if (spacingOffsets.internalGroupOffset >= spacingOffsets.columnCount) {
                    // Every row of a group after its first gets spacing above it.
                    outRect.top += spacingOffsets.spacing;                                                    // top edge
                }
            }
            // also add extra bottom padding to the last row of the adapter if needed
            if (mBottomPadding > 0 && position == layoutManager.getItemCount() - 1) {
                // This replaces the bottom spacing rather than adding to it, and it applies only
                // to the final position, not the whole last row.
                outRect.bottom = mBottomPadding;
            }
        }
    }
}
