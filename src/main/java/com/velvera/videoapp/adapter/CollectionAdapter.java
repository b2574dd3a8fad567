package com.velvera.videoapp.adapter;

import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;

import timber.log.Timber;

public class CollectionAdapter extends PresenterAdapter {

    /**
     * Group ids and custom view types share this value space with VIEW_TYPE_HEADER and
     * VIEW_TYPE_FOOTER.
     */
    public static final int VIEW_TYPE_HEADER = 0x1;
    public static final int VIEW_TYPE_FOOTER = 0x4;

    protected Inventory mInventory;

    /**
     * One shared result, overwritten by every computeRowContent call, so read its fields before
     * the next lookup.
     */
    private RowComputeResult mRowComputeResult;
    private ItemSpacingOffsets mItemSpacingOffsets;

    public CollectionAdapter() {
        mInventory = new Inventory();
        mRowComputeResult = new RowComputeResult();
        mItemSpacingOffsets = new ItemSpacingOffsets();
    }

    /**
     * Rows include headers and footers, so this is not the item count; each call walks all groups.
     */
    @Override
    public int getItemCount() {
        int rowCount = 0;
        for (InventoryGroup group : mInventory.mGroups) {
            rowCount += group.getRowCount();
        }
        return rowCount;
    }

    @Override
    @Nullable
    public Object getDataForPosition(int position) {
        // An unknown position logs an error and yields null.
        Object data = null;
        if (computeRowContent(position, mRowComputeResult)) {
            if (mRowComputeResult.isHeader) {
                data = mRowComputeResult.group.mHeader;
            } else if (mRowComputeResult.isFooter) {
                // Footer data is the group itself; this call also sets the group's start position
                // to the footer's row.
                data = mRowComputeResult.group.setGlobalGroupStartPosition(position);
            } else {
                data = mRowComputeResult.group.getDataIndex(mRowComputeResult.groupOffset);
            }
        } else {
            Timber.e("Invalid position: " + position);
        }
        return data;
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to 0 when the position is not found.
        int viewType = 0;
        if (computeRowContent(position, mRowComputeResult)) {
            if (mRowComputeResult.isHeader) {
                viewType = VIEW_TYPE_HEADER;
            } else if (mRowComputeResult.isFooter) {
                viewType = VIEW_TYPE_FOOTER;
            } else {
                viewType = mRowComputeResult.group.getViewTypeForIndex(mRowComputeResult.groupOffset);
            }
        } else {
            Timber.e("Invalid position: " + position);
        }
        return viewType;
    }

    @Override
    public void notifyDataSetUpdated() {
        notifyDataSetChanged();
    }

    public int getSpanForPosition(int position) {
        // Header and footer rows take span 2, the full row; an unknown position falls back to 1.
        int span = 1;
        if (computeRowContent(position, mRowComputeResult)) {
            if (mRowComputeResult.isHeader || mRowComputeResult.isFooter) {
                span = 2;
            } else {
                span = mRowComputeResult.span;
            }
        }
        return span;
    }

    /**
     * Always returns the same shared instance; on an unknown position its fields keep the values
     * from the previous call.
     */
    public ItemSpacingOffsets generateSpacingOffsetsForPosition(int position) {
        if (computeRowContent(position, mRowComputeResult)) {
            mItemSpacingOffsets.spacing = mRowComputeResult.group.mSpacing;
            mItemSpacingOffsets.topPadding = mRowComputeResult.group.mTopPadding;
            mItemSpacingOffsets.includeEdge = mRowComputeResult.group.mIncludeEdge;
            mItemSpacingOffsets.internalGroupOffset = mRowComputeResult.groupOffset;
            mItemSpacingOffsets.isHeaderOrFooter = mRowComputeResult.isHeader || mRowComputeResult.isFooter;
            // Single-span items sit two to a row, and any wider span takes the row alone.
            mItemSpacingOffsets.columnCount = mRowComputeResult.span == 1 ? 2 : 1;
            mItemSpacingOffsets.mappedColumn = mRowComputeResult.group.getColumnForPosition(mRowComputeResult.groupOffset);
        }
        return mItemSpacingOffsets;
    }

    /**
     * Copies the group list, so later addGroup calls on the argument do not reach this adapter;
     * the groups themselves are shared.
     */
    public void updateInventory(final Inventory newInventory) {
        mInventory = new Inventory(newInventory);
        notifyDataSetChanged();
    }

    /**
     * Linear scan. Each group takes an optional header row, then one row per visible item, then an
     * optional footer row. Example: group A with header, 3 visible and footer takes rows 0 to 4;
     * group B with 2 visible and neither takes rows 5 and 6, so row 6 is B at offset 1. Headers
     * get offset -1 and footers get offset equal to the visible count.
     */
    private boolean computeRowContent(int row, RowComputeResult result) {
        boolean found = false;
        int currentRow = 0;
        for (InventoryGroup group : mInventory.mGroups) {
            if (group.mShowHeader) {
                if (currentRow == row) {
                    found = true;
                    result.row = row;
                    result.isHeader = true;
                    result.isFooter = false;
                    result.groupId = group.mGroupId;
                    result.group = group;
                    result.groupOffset = -1;
                    result.span = 1;
                    break;
                }
                ++currentRow;
            }
            int visibleCount = group.mVisibleItemCount;
            int offsetItr = 0;
            while (offsetItr < visibleCount) {
                if (currentRow == row) {
                    found = true;
                    result.row = row;
                    result.isHeader = false;
                    result.isFooter = false;
                    result.groupId = group.mGroupId;
                    result.group = group;
                    result.groupOffset = offsetItr;
                    result.span = group.getSpanSizeForIndex(offsetItr);
                    break;
                }
                ++offsetItr;
                ++currentRow;
            }
            // The inner break only leaves the while loop, so this stops the group loop before the
            // footer check.
            if (found) {
                break;
            }
            if (group.mShowFooter) {
                if (currentRow == row) {
                    found = true;
                    result.row = row;
                    result.isHeader = false;
                    result.isFooter = true;
                    result.groupId = group.mGroupId;
                    result.group = group;
                    result.groupOffset = offsetItr;
                    result.span = 1;
                    break;
                }
                ++currentRow;
            }
        }
        return found;
    }

    /**
     * A class containing inventory data for each logical grouping of items.
     */
    public static class InventoryGroup implements Cloneable {

        private int mGroupId;
        private boolean mShowHeader;
        private boolean mShowFooter;

        private int mGlobalGroupStartPosition;
        private int mDataIndexStart;

        private int mGridSpan;
        private int mTotalItemCount;
        private int mVisibleItemCount;
        private int mVisibleItemThreshold;
        private boolean mFooterExpanded;

        private boolean mSupportsMultipleViewTypes;

        private SparseArray<Object> mItemCustomDataIndices;
        private SparseArray<CustomViewInfo> mItemCustomViewIndices;
        private SparseIntArray mColumnTranslationMap;

        private int mSpacing;
        private int mTopPadding;
        private boolean mIncludeEdge;

        private Header mHeader;

        public InventoryGroup(int groupId) {
            mGroupId = groupId;
            mShowHeader = false;
            mShowFooter = false;

            mGlobalGroupStartPosition = 0;
            mDataIndexStart = 0;

            // A span of 0 stays until setGridSpan is called.
            mGridSpan = 0;
            mTotalItemCount = 0;
            mVisibleItemCount = 0;
            mVisibleItemThreshold = 0;
            mFooterExpanded = false;

            mSupportsMultipleViewTypes = false;
            mItemCustomDataIndices = new SparseArray<>();
            mItemCustomViewIndices = new SparseArray<>();
            mColumnTranslationMap = new SparseIntArray();

            mSpacing = 0;
            mTopPadding = 0;
            mIncludeEdge = false;
        }

        /**
         * The three index maps and the header are shared with copyFrom, not duplicated, so later
         * edits through either group show in both.
         */
        public InventoryGroup(InventoryGroup copyFrom) {
            mGroupId = copyFrom.mGroupId;
            mShowHeader = copyFrom.mShowHeader;
            mShowFooter = copyFrom.mShowFooter;

            mGlobalGroupStartPosition = copyFrom.mGlobalGroupStartPosition;
            mDataIndexStart = copyFrom.mDataIndexStart;

            mGridSpan = copyFrom.mGridSpan;
            mTotalItemCount = copyFrom.mTotalItemCount;
            mVisibleItemCount = copyFrom.mVisibleItemCount;
            mVisibleItemThreshold = copyFrom.mVisibleItemThreshold;
            mFooterExpanded = copyFrom.mFooterExpanded;

            mSupportsMultipleViewTypes = copyFrom.mSupportsMultipleViewTypes;
            mHeader = copyFrom.mHeader;
            mItemCustomDataIndices = copyFrom.mItemCustomDataIndices;
            mItemCustomViewIndices = copyFrom.mItemCustomViewIndices;
            mColumnTranslationMap = copyFrom.mColumnTranslationMap;

            mSpacing = copyFrom.mSpacing;
            mTopPadding = copyFrom.mTopPadding;
            mIncludeEdge = copyFrom.mIncludeEdge;
        }

        public InventoryGroup setShowHeader(boolean showHeader) {
            mShowHeader = showHeader;
            return this;
        }

        public InventoryGroup setHeader(Header header) {
            mHeader = header;
            return this;
        }

        public InventoryGroup setShowFooter(boolean showFooter) {
            mShowFooter = showFooter;
            return this;
        }

        public InventoryGroup setDataIndexStart(int dataIndexStart) {
            mDataIndexStart = dataIndexStart;
            return this;
        }

        public InventoryGroup setGlobalGroupStartPosition(int startPosition) {
            mGlobalGroupStartPosition = startPosition;
            return this;
        }

        /**
         * Raises both total and visible counts, so a threshold set before more items are added is
         * exceeded by them. Data is keyed by the new item's index, total minus one.
         */
        public InventoryGroup addItem(Object customData) {
            ++mTotalItemCount;
            ++mVisibleItemCount;
            setCustomDataIndex(mTotalItemCount - 1, customData);
            return this;
        }

        public InventoryGroup addItem(Object customData, CustomViewInfo customViewInfo) {
            addItem(customData);
            setCustomViewInfoForIndex(mTotalItemCount - 1, customViewInfo);
            return this;
        }

        /**
         * Associates custom data with an item in the group.
         *
         * @param groupIndex       an index mapping to the position of this item within the group
         * @param customDataIndex  data associated with the item
         *
         * @return  a reference to this InventoryGroup object
         */
        public InventoryGroup setCustomDataIndex(int groupIndex, Object customDataIndex) {
            mItemCustomDataIndices.put(groupIndex, customDataIndex);
            return this;
        }

        /**
         * Allows you to change the view type and grid span used to represent an item in the group.
         * <br />NOTE: setSupportsMultipleViewTypes must be set to true for this to be used.
         *
         * @param groupIndex      an index mapping to the position of this item within the group
         * @param customViewInfo  info about how the item within the group should be represented
         *
         * @return  a reference to this InventoryGroup object
         */
        public InventoryGroup setCustomViewInfoForIndex(int groupIndex, CustomViewInfo customViewInfo) {
            mItemCustomViewIndices.put(groupIndex, customViewInfo);
            return this;
        }

        /**
         * Allows you to use multiple view types in a single InventoryGroup.
         *
         * @param supportsMultipleViewTypes  set to true when using view types with different
         *                                   parameters (i.e. grid span) in a single InventoryGroup
         *
         * @return  a reference to this InventoryGroup object
         */
        public InventoryGroup setSupportsMultipleViewTypes(boolean supportsMultipleViewTypes) {
            mSupportsMultipleViewTypes = supportsMultipleViewTypes;
            return this;
        }


        public InventoryGroup setGridSpan(int gridSpan) {
            // Values of 1 or less, including 0 and negatives, become 1.
            mGridSpan = gridSpan <= 1 ? 1 : gridSpan;
            return this;
        }

        public InventoryGroup setSpacing(int spacing) {
            mSpacing = spacing;
            return this;
        }

        public InventoryGroup setTopPadding(int topPadding) {
            mTopPadding = topPadding;
            return this;
        }

        public InventoryGroup setIncludeEdgeSpacing(boolean includeEdge) {
            mIncludeEdge = includeEdge;
            return this;
        }

        /**
         * Sets the number of items to initially show in this group, capped at the total item count.
         *
         * @param visibleItemThreshold  the number of items to show
         *
         * @return  a reference to this InventoryGroup object
         */
        public InventoryGroup setVisibleItemThreshold(int visibleItemThreshold) {
            // Uses the total at call time, so call it after all items are added. Example: 10 items
            // with threshold 4 shows 4; threshold 15 shows 10.
            mVisibleItemThreshold = visibleItemThreshold;
            if (mVisibleItemThreshold >= mTotalItemCount) {
                mVisibleItemThreshold = mTotalItemCount;
            }
            mVisibleItemCount = mVisibleItemThreshold;
            return this;
        }

        /**
         * Retrieves the custom data index associated with an item within a group.
         *
         * @param indexInGroup  the index mapping to the position of the item within the group
         *
         * @return  the custom data of the item, or the data index start plus the index if none was set
         */
        public Object getDataIndex(int indexInGroup) {
            // Without custom data this falls back to a boxed Integer. Example: data index start
            // 20, index 3 gives 23.
            return mItemCustomDataIndices.get(indexInGroup, mDataIndexStart + indexInGroup);
        }

        /**
         * Retrieves the view type of an item in the inventory, defaulting to the group id.
         *
         * @param indexInGroup  an index mapping to the position of this item within the group
         *
         * @return  the view type associated with the item indicated by index
         */
        public int getViewTypeForIndex(int indexInGroup) {
            int viewType;
            // Custom view info is ignored unless multiple view types are on.
            if (!mSupportsMultipleViewTypes) {
                viewType = mGroupId;
            } else {
                CustomViewInfo customViewInfo = mItemCustomViewIndices.get(indexInGroup, null);
                viewType = (customViewInfo != null) ? customViewInfo.viewType : mGroupId;
            }
            return viewType;
        }

        /**
         * Retrieves the span size of an item in the inventory.
         *
         * @param indexInGroup  an index mapping to the position of this item within the group
         *
         * @return the span size associated with the item indicated by index
         */
        public int getSpanSizeForIndex(int indexInGroup) {
            int gridSpan;
            if (!mSupportsMultipleViewTypes) {
                gridSpan = mGridSpan;
            } else {
                CustomViewInfo customViewInfo = mItemCustomViewIndices.get(indexInGroup, null);
                gridSpan = (customViewInfo != null) ? customViewInfo.gridSpan : mGridSpan;
            }
            return gridSpan;
        }

        /**
         * Sets a flag indicating whether or not the collection should be expanded
         *
         * @param expanded <code>true</code> if all items should be visible
         */
        public void setFooterExpanded(boolean expanded) {
            mFooterExpanded = expanded;
        }

        /**
         * @return <code>true</code> if the footer is expanded and the number of visible items is ALL items.
         */
        public boolean isFooterExpanded() {
            // The flag alone is not enough; every item must also be visible.
            return (mFooterExpanded && (mVisibleItemCount == mTotalItemCount));
        }

        /** Sets the number of items currently visible in this group. */
        public void setVisibleItemCount(int visibleItemCount) {
            // No cap against the total here, unlike setVisibleItemThreshold.
            mVisibleItemCount = visibleItemCount;
        }

        /**
         *  @return mVisibleItemThreshold the number of items to show in this collection initially
         */
        public int getVisibleItemThreshold() {
            return mVisibleItemThreshold;
        }

        /**
         * @return an int corresponding to the global group start position.
         */
        public int getGlobalGroupStartPosition() {
            return mGlobalGroupStartPosition;
        }

        /**
         * @return an int corresponding to the total number of items in this inventory group.
         */
        public int getTotalItemCount() {
            return mTotalItemCount;
        }

        /**
         * @return an int corresponding to the number of rows this group will occupy.
         */
        public int getRowCount() {
            return (mShowHeader ? 1 : 0) + mVisibleItemCount + (mShowFooter ? 1 : 0);
        }

        /**
         * Maps each item to its column: single-span items alternate between two columns,
         * wider items reset the column offset.
         */
        public void generateColumnTranslationMap() {
            // Only built by Inventory.addGroup, and only for groups with multiple view types.
            // Example: spans 1,1,1,2,1 map to columns 0,1,0,0,0; the span-2 item resets the offset
            // so the next single item starts at column 0.
            mColumnTranslationMap.clear();
            int columnOffset = 0;
            for (int i = 0; i < mTotalItemCount; ++i) {
                int columnCount = getSpanSizeForIndex(i) == 1 ? 2 : 1;
                mColumnTranslationMap.put(i, columnOffset % columnCount);
                columnOffset = (columnCount == 1) ? 0 : columnOffset + 1;
            }
        }

        public int getColumnForPosition(int internalGroupOffset) {
            // Returns -1 for indices not in the map, such as the header offset of -1 or any index
            // when the map was never built.
            return mColumnTranslationMap.get(internalGroupOffset, -1);
        }
    }

    /**
     * A class containing a list of InventoryGroup objects.
     */
    public static class Inventory {

        private ArrayList<InventoryGroup> mGroups;

        public Inventory() {
            mGroups = new ArrayList<>();
        }

        public Inventory(final Inventory copyFrom) {
            mGroups = new ArrayList<>();
            // Shallow copy: a new list holding the same group objects.
            mGroups.addAll(copyFrom.mGroups);
        }

        /**
         * Adds a copy of a group to the inventory if it has visible items.
         *
         * @param group  a group of items to be added, views types, etc
         *
         */
        public void addGroup(InventoryGroup group) {
            // Groups with no visible items are dropped, so getGroupIndex and getGroupWithId will
            // not find them. The column map is built on the passed group before copying, and the
            // copy shares that map.
            if (group.mVisibleItemCount > 0) {
                if (group.mSupportsMultipleViewTypes) {
                    group.generateColumnTranslationMap();
                }
                mGroups.add(new InventoryGroup(group));
            }
        }

        /**
         * @return an int corresponding to the total number of items in the inventory.
         */
        public int getTotalItemCount() {
            // Counts every item, including those hidden by a visible threshold.
            int totalItemCount = 0;
            for (InventoryGroup group : mGroups) {
                totalItemCount += group.mTotalItemCount;
            }
            return totalItemCount;
        }

        /**
         * @return an int corresponding to the total number of groups in the inventory.
         */
        public int getGroupCount() {
            return mGroups.size();
        }

        /**
         * @return the index of the group with the custom id given. If no custom id is found for any
         * of the groups in the inventory, returns -1.
         */
        public int getGroupIndex(int groupId) {
            for (int i = 0; i < mGroups.size(); ++i) {
                if (mGroups.get(i).mGroupId == groupId) {
                    return i;
                }
            }
            return -1;
        }

        /**
          * @return the group with the custom id given.  If no custom id is found for any of the groups in the
         * inventory, returns null.
         * @param groupId  the custom id assigned to a group
        */
        public InventoryGroup getGroupWithId(int groupId) {
            for (InventoryGroup group : mGroups) {
                if (group.mGroupId == groupId) {
                    return group;
                }
            }
            return null;
        }
    }

    public static final class Header {
        public CharSequence title;
        public int iconResId;

        public Header(CharSequence title) {
            this.title = title;
            this.iconResId = 0;
        }

        public Header(CharSequence title, int iconResId) {
            this.title = title;
            this.iconResId = iconResId;
        }
    }

    public static final class CustomViewInfo {
        public int viewType;
        public int gridSpan;

        public CustomViewInfo(int viewType, int gridSpan) {
            this.viewType = viewType;
            this.gridSpan = gridSpan;
        }
    }

    private static class RowComputeResult {
        int row;
        boolean isHeader;
        boolean isFooter;

        int groupId;

        InventoryGroup group;
        int groupOffset;

        int span;
    }

    public static class ItemSpacingOffsets {
        public int spacing;
        public int topPadding;
        public boolean includeEdge;
        public int internalGroupOffset;
        public boolean isHeaderOrFooter;
        public int columnCount;
        public int mappedColumn;
    }
}
