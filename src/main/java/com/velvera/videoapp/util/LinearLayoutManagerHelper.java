package com.velvera.videoapp.util;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Set;

/**
 * Simple helper class that provides methods to find viewholders in a {@link RecyclerView}
 * that is backed by a {@link LinearLayoutManager} in vertical orientation.
 */
public class LinearLayoutManagerHelper {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private OrientationHelper mOrientationHelper;

    /**
     * Instantiates a new helper instance for the given view and layout manager.
     *
     * @param recyclerView A recycler view that must be backed by a {@link LinearLayoutManager}
     *                     in vertical orientation that cannot be null.
     * @param linearLayoutManager A non-null instance of {@link LinearLayoutManager}
     */
    public LinearLayoutManagerHelper(final RecyclerView recyclerView,
                                     final LinearLayoutManager linearLayoutManager) {
        Preconditions.checkNotNull(recyclerView, "RecyclerView cant be null");
        Preconditions.checkNotNull(linearLayoutManager, "LayoutManager cant be null");
        mRecyclerView = recyclerView;
        mLayoutManager = linearLayoutManager;
        // The helper follows the manager's orientation at construction. The centering math below
        // uses getHeight and getTop, so it assumes vertical layout.
        mOrientationHelper = OrientationHelper.createOrientationHelper(mLayoutManager, mLayoutManager.getOrientation());
    }

    /**
     * Finds the {@link RecyclerView.ViewHolder} of a view within the given bounds and view type filter that
     * is most centered on the RecyclerView.
     *
     * @param startIndex The start index in view indexing. The child at this position is included in the search.
     * @param endIndex The end index in view indexing. The child at this position is included in the search.
     * @param viewTypeFilter A set of allowed child view type ids, no filters applied if the parameter is null.
     * @return A view holder instance if one matches the bounds and filters
     */
    public RecyclerView.ViewHolder findMostCenteredViewHolder(final int startIndex,
                                                              final int endIndex, final Set<Integer> viewTypeFilter) {
        // The ratio is ignored in centered mode.
        return findViewHolder(startIndex, endIndex, 0f, true, viewTypeFilter);
    }

    /**
     * Finds the {@link RecyclerView.ViewHolder} of a view within the given bounds and view type filter that
     * has a specific ratio of visible area no less than the given value.
     *
     * The ratio is the visible height of the view on screen divided by its measured height.
     * No occlusion detection mechanism is applied here so it is
     * worth noting that views overlapping other items on screen will be hit by this calculation.
     *
     * @param startIndex The start index in view indexing. The child at this position is included in the search.
     * @param endIndex The end index in view indexing. The child at this position is included in the search.
     * @param visibilityRatio A floating point ratio value between 0f and 1f.
     * @param viewTypeFilter A set of allowed child view type ids, no filters applied if the parameter is null.
     * @return A view holder instance if one matches the bounds and filters
     */
    public RecyclerView.ViewHolder findViewHolderWithVisibilityRatio(final int startIndex,
                                                                     final int endIndex, final float visibilityRatio, final Set<Integer> viewTypeFilter) {
        return findViewHolder(startIndex, endIndex, visibilityRatio, false, viewTypeFilter);
    }

    /**
     * Implementation of all view holder lookup calculations in this class.
     *
     * @param startIndex The start index in view indexing. The child at this position is included in the search.
     * @param endIndex The end index in view indexing. The child at this position is included in the search.
     * @param minVisibilityRatio A floating point ratio value between 0f and 1f that defines the ratio used as
     *                           by the hit test
     * @param findMostCompleteViewHolder If true the function will ignore the minVisibilityRatio requirement and
     *                                   return the visible view holder that is most centered on the view
     * @param viewTypeFilter A set of allowed child view type ids, no filters applied if the parameter is null.
     * @return A view holder instance if one matches the bounds and filters
     */
    private RecyclerView.ViewHolder findViewHolder(final int startIndex,
                                                   final int endIndex, final float minVisibilityRatio,
                                                   final boolean findMostCompleteViewHolder,
                                                   final Set<Integer> viewTypeFilter) {
        if (mRecyclerView == null) {
            return null;
        }
        // Midpoint in the RecyclerView's own coordinates, which matches child getTop values.
        // Padding is not subtracted.
        final int midPoint = mRecyclerView.getHeight() / 2;
        final int parentStart = mOrientationHelper.getStartAfterPadding();
        final int parentEnd = mOrientationHelper.getEndAfterPadding();

        // Direction comes from the index order. Equal indices take step -1 and visit that one
        // child: start 3 and end 3 stop at 2.
        final int iterationIncrement = (endIndex > startIndex) ? 1 : -1;
        final int stopIteratingIndex = endIndex + iterationIncrement;

        ViewInfo mostCenteredItem = new ViewInfo();
        for (int i = startIndex; i != stopIteratingIndex; i += iterationIncrement) {
            // Indices are child indices in layout order, not adapter positions. An index with no
            // child yields null and is skipped.
            final View view = mLayoutManager.getChildAt(i);
            if (view == null) {
                continue;
            }

            final int type = mLayoutManager.getItemViewType(view);
            if (viewTypeFilter != null && !viewTypeFilter.contains(type)) {
                continue;
            }
            final int childStart = mOrientationHelper.getDecoratedStart(view);
            final int childEnd = mOrientationHelper.getDecoratedEnd(view);
            // Decorated bounds include item decorations. A child that only touches an edge counts
            // as off-screen.
            if (childStart >= parentEnd || childEnd <= parentStart) {
                continue; //View is not visible
            }

            if (findMostCompleteViewHolder) {
                final int midPointView = view.getTop() + view.getHeight() / 2;
                // Scanning forward, the first visible child whose centre lies below the midpoint
                // ends the search; scanning backward, the first at or above it. It is returned
                // only when closer than every earlier candidate.
                if (iterationIncrement > 0 && midPointView > midPoint
                        || iterationIncrement < 0 && midPointView <= midPoint) {
                    if (mostCenteredItem.view == null
                            || Math.abs(midPointView - midPoint) < mostCenteredItem.offset) {
                        return mRecyclerView.findViewHolderForAdapterPosition(mLayoutManager.getPosition(view));
                    }
                    break;
                } else {
                    // Find the most centered view
                    final int distanceFromMidPoint = Math.abs(midPointView - midPoint);
                    // Keeps the smallest distance. On a tie the earlier child wins.
                    if (mostCenteredItem.view == null) {
                        mostCenteredItem.view = view;
                        mostCenteredItem.offset = distanceFromMidPoint;
                    } else {
                        if (distanceFromMidPoint < mostCenteredItem.offset) {
                            mostCenteredItem.offset = distanceFromMidPoint;
                            mostCenteredItem.view = view;
                        }
                    }
                    continue;
                }
            } else {
                Rect videoHitRect = new Rect();
                // Returns false for children with no on-screen area, which are skipped.
                if (view.getGlobalVisibleRect(videoHitRect)) {
                    // Visible height over full measured height: 300 of 600 pixels visible gives
                    // 0.5.
                    float visibilityRatio = (float)(videoHitRect.bottom - videoHitRect.top)
                            / view.getMeasuredHeight();
                    if (visibilityRatio >= minVisibilityRatio) {
                        return mRecyclerView.findViewHolderForAdapterPosition(mLayoutManager.getPosition(view));
                    }
                }
            }
        }
        // Nobody filled the requirements, but the caller asked for the most complete view holder
        if (findMostCompleteViewHolder && mostCenteredItem.view != null) {
            return mRecyclerView.findViewHolderForAdapterPosition(mLayoutManager.getPosition(mostCenteredItem.view));
        }

        return null;
    }

    /**
     * Determines if a view is candidate for removal by checking if it's not visible and
     * lies beyond the parent's bounds in the given scroll direction.
     *
     * @param view View
     * @param dy The scroll direction
     * @return True if the view is no longer visible
     */
    public boolean isViewCandidateForRemoval(final View view, final int dy) {
        // A dy of 0 always gives false. For dy > 0 the view must start past the end edge, and for
        // dy < 0 it must end before the start edge. In both cases it must have no on-screen area.
        return !view.getGlobalVisibleRect(new Rect())
                && dy != 0
                && (dy > 0 ? (mOrientationHelper.getDecoratedStart(view) > mOrientationHelper.getEndAfterPadding())
                        : (mOrientationHelper.getDecoratedEnd(view) < mOrientationHelper.getStartAfterPadding()));
    }

    /**
     * Simple class to associate a distance offset to the screen mid point with a given view.
     */
    private class ViewInfo {
        /**
         * view stays null until a candidate is seen. offset is that candidate's distance in pixels
         * from the midpoint.
         */
        View view;
        int offset;
    }

}
