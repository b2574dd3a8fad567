/*
 * Keeps one child of a vertically scrolling RecyclerView "focused" and scrolls the list so that
 * child sits at a start offset. Scroll callbacks (onScrolled, onScrollStateChanged, onFling) and
 * child attach/detach callbacks decide when to pick a new holder. Focus moves only through
 * dispatchFocusChanged, clearFocusView and the deferred attach path, and each move notifies
 * OnFocusChangeListeners. Snaps are reported through onSnapAction. Delayed work runs as three
 * message kinds on SmoothScrollHandler, and most methods rely on the list, layout manager and
 * handler that attachView sets up, so attachView must be called first. detachView and hiding the
 * list save a position that the next onVisibilityChanged(true) restores.
 */
package com.velvera.videoapp.ui.view;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvera.videoapp.util.LinearLayoutManagerHelper;
import com.velvera.videoapp.util.Preconditions;
import com.velvera.videoapp.util.UIUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * The AutoFocusController is tied to a specific RecyclerView and handles auto focusing on
 * a view when the user scrolls the RecyclerView. Call attachView to bind it to a RecyclerView
 * and its layout manager, and detachView to release them.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AutoFocusController extends ObservableRecyclerView.OnScrollListener implements
        RecyclerView.OnChildAttachStateChangeListener {
    // Message codes handled by SmoothScrollHandler; INVALID_MESSAGE marks that mPendingMessage
    // holds nothing to resend.
    private static final int MESSAGE_SMOOTH_SCROLL = 1;
    private static final int MESSAGE_AUTO_FOCUS = 2;
    private static final int MESSAGE_QUICK_SCROLL = 3;
    private static final int INVALID_MESSAGE = -1;
    // Drag distance, in the same units as onScrolled's dy, that must build up in
    // mTotalDragDisplacement before a drag triggers postAutoFocus.
    private static final float DRAG_DISPLACEMENT_THRESHOLD = 100;
    // Minimum milliseconds between two drag-triggered auto focuses; postAutoFocus delays a request
    // by whatever remains of this window.
    private static final int MESSAGE_AUTO_FOCUS_DELAY = 700;
    // Delay before the animated snap after a portrait scroll goes idle; the long delay below is
    // used only for the first snap, when no auto focus has happened yet.
    private static final int MESSAGE_SMOOTH_SCROLL_DELAY = 1750;
    private static final int MESSAGE_SMOOTH_SCROLL_DELAY_LONG = 3000;
    // Threshold of visibility ratio for considering views visible on screen.
    private static final float VISIBILITY_RATIO = 0.75f;
    // User can only trigger a snap once every 0.5 seconds.
    private static final long USER_INITIATED_SNAP_INTERVAL = 500;
    // Duration argument passed to SmoothLinearLayoutManager for every offset-based smooth snap.
    private static final int QUICK_SMOOTH_SCROLL_DURATION = 500;

    // Snap kinds reported to listeners: QUICK_SNAP for a jump without animation, ANIMATED_SNAP for
    // an immediate smooth scroll, DELAYED_ANIMATED_SNAP when the queued smooth-scroll message
    // runs, and USER_INITIATED_SNAP after an accepted click.
    public enum Action {
        QUICK_SNAP,
        ANIMATED_SNAP,
        DELAYED_ANIMATED_SNAP,
        USER_INITIATED_SNAP
    }

    // onFocusChange is called with false for the outgoing holder, before it is cleared, and with
    // true for the new one; onSnapAction follows snap attempts.
    public interface OnFocusChangeListener {
        void onFocusChange(RecyclerView.ViewHolder currentFocusViewHolder, boolean hasFocus);

        void onSnapAction(Action action);
    }

    // Optional hook: canAutoSnap returning false vetoes snaps for that holder, and the offset it
    // returns is used as the snap's start offset.
    public interface AutoSnapListener {
        int getSmoothScrollStartOffset(RecyclerView.ViewHolder viewHolder);

        boolean canAutoSnap(RecyclerView.ViewHolder viewHolder);
    }

    // Runs delayed work on the Looper of the thread that built it, which is the thread that called
    // attachView. The weak reference means queued messages do not keep the controller alive; if it
    // has been collected, the message does nothing.
    private static class SmoothScrollHandler extends Handler {
        private WeakReference<AutoFocusController> mAutoFocusControllerRef;

        public SmoothScrollHandler(AutoFocusController autoFocusController) {
            super();
            mAutoFocusControllerRef = new WeakReference<>(autoFocusController);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MESSAGE_SMOOTH_SCROLL:
                    handleSmoothScroll();
                    break;
                case MESSAGE_AUTO_FOCUS:
                    AutoFocusController controller = mAutoFocusControllerRef.get();
                    if (controller != null) {
                        controller.dispatchAutoFocusOnNextMostVisible();
                    }
                    break;
                case MESSAGE_QUICK_SCROLL:
                    handleQuickScroll();
                    break;
                default:
                    Timber.e("No case to handle message " + msg.what);
                    break;
            }
        }

        /**
         * Listeners are told DELAYED_ANIMATED_SNAP even when smoothScrollToFocusPosition scrolled
         * nothing because no holder is focused or canAutoSnap refused.
         */
        private void handleSmoothScroll() {
            AutoFocusController controller = mAutoFocusControllerRef.get();
            if (controller != null) {
                controller.smoothScrollToFocusPosition();
                controller.notifySnapAction(Action.DELAYED_ANIMATED_SNAP);
            }
        }

        /**
         * Jumps without animation to the focused holder plus its offset; used after a deferred
         * focus target attaches without a pending smooth scroll.
         */
        private void handleQuickScroll() {
            AutoFocusController controller = mAutoFocusControllerRef.get();
            if (controller != null) {
                controller.scrollToFocusPosition();
                controller.notifySnapAction(Action.QUICK_SNAP);
            }
        }
    }

    // Focused holder, or null when nothing is focused; dispatchFocusChanged and clearFocusView
    // keep it in step with mCurrentFocusPosition.
    protected RecyclerView.ViewHolder mCurrentViewHolder;
    private ObservableRecyclerView mRecyclerView;
    private SmoothLinearLayoutManager mLayoutManager;
    private LinearLayoutManagerHelper mLinearLayoutManagerHelper;
    private Handler mHandler;

    @Nullable
    private Set<Integer> mViewTypeFilter;

    // Sign of the last onScrolled delta sets the search direction: positive means scrolling down,
    // and negative searches from the last child backwards.
    private int mLastDy;
    // Sum of dy during drags since the last focus change; it is reset only when
    // dispatchAutoFocusOnNextMostVisible changes the focus.
    private int mTotalDragDisplacement = 0;
    // Zero means no auto focus has happened yet, which handleInitialChildViewAutoFocus uses to
    // choose the long snap delay.
    private long mTimeStampOfLastAutoFocus = 0;

    // Set by drags, flings and focusless settling so that the next idle state picks a focus.
    private boolean mNeedFocusOnIdle = false;
    // Set when a smooth scroll targets a position that is not laid out;
    // handleAttachedChildViewFocus consumes it once the target attaches.
    private boolean mHasPendingSmoothScroll = false;
    // True until a child attaches; the first attach then starts the initial auto focus.
    private boolean mNeedsPrepare = true;

    private int mCurrentFocusPosition = RecyclerView.NO_POSITION;
    // Adapter position requested for focus whose holder has not attached yet;
    // onChildViewAttachedToWindow matches attached children against it.
    private int mPendingFocusPosition = RecyclerView.NO_POSITION;
    // Message that was queued when the list was hidden, resent once it is shown again.
    private int mPendingMessage = INVALID_MESSAGE;
    // Position to restore on the next show; set when hiding with no focus, or by detachView.
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;
    private boolean mVisible = false;

    // Copy-on-write so listeners can be added or removed while notifying.
    private CopyOnWriteArrayList<OnFocusChangeListener> mFocusChangeListeners = new CopyOnWriteArrayList<>();
    private AutoSnapListener mAutoSnapListener;
    private long mLastClickTimeStamp = 0;
    protected int mActionBarSize;

    // Registers this object for scroll and child-attach callbacks and creates a fresh handler.
    // detachView should run before a second attach so that the old registrations are removed.
    public void attachView(ObservableRecyclerView recyclerView, SmoothLinearLayoutManager layoutManager) {
        mRecyclerView = Preconditions.checkNotNull(recyclerView, "RecyclerView cant be null");
        mLayoutManager = Preconditions.checkNotNull(layoutManager, "SmoothLinearLayoutManager cant be null");
        mRecyclerView.addOnScrollListener(this);
        mRecyclerView.addOnChildAttachStateChangeListener(this);
        mLinearLayoutManagerHelper = new LinearLayoutManagerHelper(mRecyclerView, mLayoutManager);
        mHandler = new SmoothScrollHandler(this);
        mActionBarSize = UIUtils.getActionBarSize(mRecyclerView.getContext());
    }

    /**
     * Should be called when the visibility of the list to users changes.
     *
     * @param visible if visible
     */
    public void onVisibilityChanged(boolean visible) {
        // Acts only on a real change. When hiding, a queued delayed snap is remembered for
        // resending; if nothing is focused and no snap is queued, the most centered holder's
        // position is saved instead. All queued messages are then dropped.
        if (mVisible != visible) {
            if (!visible) {
                if (mHandler.hasMessages(MESSAGE_SMOOTH_SCROLL)) {
                    mPendingMessage = MESSAGE_SMOOTH_SCROLL;
                } else if (mCurrentFocusPosition == RecyclerView.NO_POSITION) {
                    RecyclerView.ViewHolder viewHolder = findMostCenteredViewHolder();
                    if (viewHolder != null) {
                        mPendingScrollPosition = viewHolder.getAdapterPosition();
                    }
                }
                clearPendingEvents();
            } else {
                // When showing, a saved position takes priority over a stashed message, and both
                // are cleared once used.
                if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
                    // A focusable type is scrolled to and focused directly. Otherwise the list
                    // only scrolls, and auto focus chooses a holder: right away if children exist,
                    // or through mNeedsPrepare on the first child attach when the list is empty.
                    if (isChildViewTypeSupported(mPendingScrollPosition)) {
                        scrollToPositionAndSetFocus(mPendingScrollPosition);
                    } else {
                        mRecyclerView.scrollToPosition(mPendingScrollPosition);
                        if (mRecyclerView.getChildCount() == 0) {
                            mNeedsPrepare = true;
                        } else {
                            // Both messages are queued without delay, so the focus choice is
                            // handled before the snap that scrolls to it.
                            mHandler.sendEmptyMessage(MESSAGE_AUTO_FOCUS);
                            mHandler.sendEmptyMessage(MESSAGE_SMOOTH_SCROLL);
                        }
                    }
                    mPendingScrollPosition = RecyclerView.NO_POSITION;
                } else if (mPendingMessage != INVALID_MESSAGE) {
                    mHandler.sendEmptyMessage(mPendingMessage);
                    mPendingMessage = INVALID_MESSAGE;
                }
            }
            mVisible = visible;
        }
    }

    // Pending messages are cleared before unregistering. Focus is dropped without notifying
    // listeners, and the focused position is saved so a later onVisibilityChanged(true) can
    // restore it.
    public void detachView() {
        clearPendingEvents();
        mRecyclerView.removeOnScrollListener(this);
        mRecyclerView.removeOnChildAttachStateChangeListener(this);
        mCurrentViewHolder = null;

        if (mCurrentFocusPosition != RecyclerView.NO_POSITION) {
            mPendingScrollPosition = mCurrentFocusPosition;
        }
        mCurrentFocusPosition = RecyclerView.NO_POSITION;
        mRecyclerView = null;
        mLayoutManager = null;
        mLinearLayoutManagerHelper = null;
    }

    /**
     * Modify the set of view types that can be focused. Default is all.
     *
     * @param viewTypeFilter set of view types that can be focused.
     * @deprecated instead use {@link #addViewTypeAsFocusable} and {@link #removeViewTypeAsFocusable} methods.
     */
    @Deprecated
    public void setViewTypeFilter(@Nullable Set<Integer> viewTypeFilter) {
        // Null makes every view type focusable.
        mViewTypeFilter = viewTypeFilter;
    }

    /**
     * Add view type as focusable.
     *
     * @param viewTypeFocusable view type that can be focused.
     */
    public void addViewTypeAsFocusable(int viewTypeFocusable) {
        // The set is created on first use, so adding one type restricts focus to that type alone.
        if (mViewTypeFilter == null) {
            mViewTypeFilter = new HashSet<>();
        }
        mViewTypeFilter.add(viewTypeFocusable);
    }

    /**
     * Remove view type as focusable.
     *
     * @param viewTypeNonFocusable view type that can no longer be focused.
     */
    public void removeViewTypeAsFocusable(int viewTypeNonFocusable) {
        if (mViewTypeFilter != null) {
            mViewTypeFilter.remove(viewTypeNonFocusable);
            // Removing the last type turns the filter back to null, which makes every type
            // focusable again rather than none.
            if (mViewTypeFilter.isEmpty()) {
                mViewTypeFilter = null;
            }
        }
    }

    /**
     * Scroll to a specific position and set focus. No animation is applied.
     *
     * @param pos position to be focused.
     */
    public void scrollToPositionAndSetFocus(int pos) {
        scrollToPositionAndSetFocus(pos, false);
    }

    /**
     * Scroll to a specific position and set focus. An optional smooth scrolling animation.
     *
     * @param pos          position to be focused.
     * @param smoothScroll if the scroll is animated or not.
     */
    public void scrollToPositionAndSetFocus(int pos, boolean smoothScroll) {
        // NO_POSITION is ignored, so nothing scrolls and focus stays unchanged.
        if (pos != RecyclerView.NO_POSITION) {
            scrollToPositionAndSetFocusInternal(pos, smoothScroll);
        }
    }

    // When pos differs from the current focus, the old focus is cleared. If pos's holder is
    // attached it is focused now; otherwise pos becomes pending and is focused when that child
    // attaches. If pos is already focused, the focus is kept.
    private void scrollToPositionAndSetFocusInternal(int pos, boolean smoothScroll) {
        RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(pos);

        if (mCurrentFocusPosition != pos) {
            clearFocusView();
            if (vh != null) {
                setCurrentFocusPosition(pos);
                mCurrentViewHolder = vh;
                onFocusChanged();
            } else {
                mPendingFocusPosition = pos;
            }
        }

        // True when a holder is focused after the step above: either the newly focused one, or the
        // existing one when pos was already focused.
        boolean isViewVisible = mCurrentViewHolder != null;

        if (smoothScroll) {
            if (isViewVisible == false) {
                // Scroll only mode. Wait till the view is laid out then smooth scroll.
                mHasPendingSmoothScroll = true;
                // The target is off screen, so the list scrolls toward it and the flag makes
                // handleAttachedChildViewFocus perform the offset snap once it attaches.
                mLayoutManager.smoothScrollToPosition(mRecyclerView, null, pos);
            } else if (canAutoSnap()) {
                int offset = calculateStartOffset();
                // The snap uses the start offset from the AutoSnapListener, or 0 when none is set.
                mLayoutManager.smoothScrollToPosition(mRecyclerView, null, vh.getAdapterPosition(), offset, QUICK_SMOOTH_SCROLL_DURATION);
                notifySnapAction(Action.ANIMATED_SNAP);
            }
        } else {
            if (isViewVisible == false) {
                // Scroll only mode. Wait till the view is laid out then quick snap.
                mLayoutManager.scrollToPosition(pos);
            } else if (canAutoSnap()) {
                mLayoutManager.scrollToPosition(pos);
                notifySnapAction(Action.QUICK_SNAP);
            }
        }
    }

    // Used on idle in landscape, where the snap happens at once instead of after a delay.
    private void scrollToMostCenteredViewAndSetFocus() {
        // Focus the most centered view and snap to it.
        dispatchAutoFocusOnMostCentered();
    }

    /**
     * Return the current focusing view position
     *
     * @return current focusing view position
     */
    public int getCurrentFocusPosition() {
        return mCurrentFocusPosition;
    }

    private void setCurrentFocusPosition(int currentFocusPosition) {
        mCurrentFocusPosition = currentFocusPosition;
    }

    @Override
    public void onFling(int velocityX, int velocityY) {
        super.onFling(velocityX, velocityY);
        // Only a fling that can actually scroll in its direction clears the queued work and defers
        // focusing to the idle state.
        if (ViewCompat.canScrollVertically(mRecyclerView, velocityY)) {
            // Defer focusing until the scroll becomes idle.
            clearPendingEvents();
            mNeedFocusOnIdle = true;
        }
    }

    /**
     * Notifies AutoFocusController that click has occurred
     *
     * @param viewHolder clicked focused view holder.
     */
    public void onClick(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Example: clicks at 1000 ms and 1300 ms accept only the first, since 300 < 500; a click
        // at 1500 ms is accepted. An accepted click reports USER_INITIATED_SNAP after any
        // ANIMATED_SNAP from the scroll itself.
        long curTimeStamp = System.currentTimeMillis();
        // If view is not in idle state drop the click.
        // Limit the click event dispatch to no faster than once every 0.5 seconds.
        // Which could avoid quick multiple clicks on the same view.
        if (mRecyclerView != null
                && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && curTimeStamp - mLastClickTimeStamp >= USER_INITIATED_SNAP_INTERVAL) {
            mLastClickTimeStamp = curTimeStamp;
            int position = viewHolder.getAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                scrollToPositionAndSetFocusInternal(position, true);
                notifySnapAction(Action.USER_INITIATED_SNAP);
            }
        }
    }

    private boolean isLandscape() {
        return mRecyclerView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // Leaves mPendingMessage and mPendingScrollPosition alone, so the state saved for hide and
    // show survives.
    private void clearPendingEvents() {
        mPendingFocusPosition = RecyclerView.NO_POSITION;
        mHandler.removeMessages(MESSAGE_SMOOTH_SCROLL);
        mHandler.removeMessages(MESSAGE_AUTO_FOCUS);
        mHandler.removeMessages(MESSAGE_QUICK_SCROLL);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // While the layout manager reports it is snapping, state changes are ignored, so they
        // queue no refocus or snap.
        if (!mLayoutManager.isSnappingToPosition()) {
            int state = recyclerView.getScrollState();
            switch (state) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Reached only after a drag, fling or settle set the flag and the last scroll
                    // actually moved. Portrait picks the next visible holder and snaps to it 1750
                    // ms later; landscape focuses the most centered holder and snaps at once.
                    if (mNeedFocusOnIdle && mLastDy != 0) {
                        if (!isLandscape()) {
                            dispatchAutoFocusOnNextMostVisible();
                            // Snap to the focused view after a delay.
                            mHandler.removeMessages(MESSAGE_SMOOTH_SCROLL);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_SMOOTH_SCROLL,
                                    MESSAGE_SMOOTH_SCROLL_DELAY);
                        } else {
                            scrollToMostCenteredViewAndSetFocus();
                        }
                    }
                    mNeedFocusOnIdle = false;
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // A new drag cancels any queued snap or focus, and focus is chosen again when
                    // the list goes idle.
                    clearPendingEvents();
                    mNeedFocusOnIdle = true;
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
                default:
                    Timber.e("Invalid scroll state changed , state = " + state);
                    break;
            }
        }
    }

    // The helper decides, using the direction in mLastDy, whether the focused view is leaving;
    // only then is focus cleared.
    private void clearFocusIfOffscreen() {
        if (mCurrentViewHolder != null) {
            View view = mCurrentViewHolder.itemView;
            if (mLinearLayoutManagerHelper.isViewCandidateForRemoval(view, mLastDy)) {
                clearFocusView();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int scrollState = mRecyclerView.getScrollState();

        // Stored before clearFocusIfOffscreen so the helper uses this scroll's direction.
        mLastDy = dy;
        clearFocusIfOffscreen();

        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_SETTLING:
                // Settling with nothing focused, for example after a programmatic scroll, still
                // gets a focus when the list stops.
                if (!mNeedFocusOnIdle && mCurrentViewHolder == null) {
                    mNeedFocusOnIdle = true;
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                // Accumulate the drag distance since the last auto focus.
                mTotalDragDisplacement += dy;
                if (Math.abs(mTotalDragDisplacement) >= DRAG_DISPLACEMENT_THRESHOLD || !isCurrentViewStillVisible()) {
                    // Post messages if scrolling distance larger than threshold.
                    postAutoFocus();
                }
                break;
        }
    }

    // Example: with a 400 px item showing 320 px, the ratio is 0.8 and the view counts as visible;
    // with 280 px showing, the ratio is 0.7 and it does not. The result is false when nothing is
    // focused or the view has no visible area.
    private boolean isCurrentViewStillVisible() {
        boolean still = false;
        if (mCurrentViewHolder != null) {
            Rect rect = new Rect();

            if (mCurrentViewHolder.itemView.getGlobalVisibleRect(rect)) {
                float visibilityRatio = (float) (rect.bottom - rect.top)
                        / (float) (mCurrentViewHolder.itemView.getMeasuredHeight());
                still = visibilityRatio >= VISIBILITY_RATIO;
            }
        }
        return still;
    }

    // Example: with the last auto focus at 1000 ms and now at 1300 ms, the difference of 300 is
    // below 700, so the message is queued for 400 ms later. If a message is already queued, the
    // request is ignored.
    private void postAutoFocus() {
        // If we are about to auto focus on a view via a pending AUTO_FOCUS call, skip auto-focus
        if (!mHandler.hasMessages(MESSAGE_AUTO_FOCUS)) {
            long timeDiffFromLastAutoFocus = System.currentTimeMillis() - mTimeStampOfLastAutoFocus;
            if (timeDiffFromLastAutoFocus >= MESSAGE_AUTO_FOCUS_DELAY) {
                dispatchAutoFocusOnNextMostVisible();
            } else {
                mHandler.sendEmptyMessageDelayed(MESSAGE_AUTO_FOCUS, MESSAGE_AUTO_FOCUS_DELAY - timeDiffFromLastAutoFocus);
            }
        }
    }

    // Cancels queued work first, so a delayed snap cannot override this immediate animated snap.
    // With no candidate, the current focus is cleared.
    private void dispatchAutoFocusOnMostCentered() {
        clearPendingEvents();
        RecyclerView.ViewHolder mostCenteredVH = findMostCenteredViewHolder();

        if (mostCenteredVH != null) {
            dispatchFocusChanged(mostCenteredVH);
            if (canAutoSnap()) {
                int offset = calculateStartOffset();
                mLayoutManager.smoothScrollToPosition(mRecyclerView, null, mostCenteredVH.getAdapterPosition(), offset, QUICK_SMOOTH_SCROLL_DURATION);
                notifySnapAction(Action.ANIMATED_SNAP);
            }
        } else {
            clearFocusView();
        }
    }

    // The search runs from the first child when the list scrolls down or stays still, and from the
    // last child backwards when it scrolls up; the view-type filter limits the candidates.
    private RecyclerView.ViewHolder findMostCenteredViewHolder() {
        RecyclerView.ViewHolder centeredVh;
        if (mLastDy >= 0) {
            centeredVh = mLinearLayoutManagerHelper.findMostCenteredViewHolder(0, mLayoutManager.getChildCount(), mViewTypeFilter);
        } else {
            centeredVh = mLinearLayoutManagerHelper.findMostCenteredViewHolder(mLayoutManager.getChildCount() - 1, -1, mViewTypeFilter);
        }
        return centeredVh;
    }

    // Searches onward from the focused child in the scroll direction. Example: with six children
    // and focus at child index 2, scrolling down searches 3 to 5 and scrolling up searches 1 to 0.
    // With no focus, or a focused holder no longer among the children, the whole range is
    // searched: upward or still from 0 to the end, and downward from the end to 0.
    private void dispatchAutoFocusOnNextMostVisible() {
        int startIndex;
        int endIndex;
        int currentChildPosition = getCurrentChildPosition();

        if (mLastDy <= 0) {
            if (mCurrentViewHolder != null) {
                if (currentChildPosition != -1) {
                    // Search from the view before the current one.
                    startIndex = currentChildPosition - 1;
                    endIndex = 0;
                } else {
                    // currentHolder might have been removed from list.
                    // So lets go through all the views from first and find one is of highest visibility
                    startIndex = 0;
                    endIndex = mLayoutManager.getChildCount() - 1;
                }
            } else {
                // Current focus view cleared. Let's find a new one from beginning to end.
                startIndex = 0;
                endIndex = mLayoutManager.getChildCount() - 1;
            }
        } else {
            if (mCurrentViewHolder != null) {
                if (currentChildPosition != -1) {
                    // Search from the view after the current one.
                    startIndex = currentChildPosition + 1;
                    endIndex = mLayoutManager.getChildCount() - 1;
                } else {
                    // currentHolder might have been removed from list.
                    // So lets go through all the views from end to start and find one is of highest visibility
                    startIndex = mLayoutManager.getChildCount() - 1;
                    endIndex = 0;
                }
            } else {
                // Current focus view cleared. Let's find a new one from end to start.
                startIndex = mLayoutManager.getChildCount() - 1;
                endIndex = 0;
            }
        }
        // First find any view that passes the given visibility threshold.
        RecyclerView.ViewHolder candidateVh = mLinearLayoutManagerHelper.findViewHolderWithVisibilityRatio(startIndex,
                endIndex,
                VISIBILITY_RATIO,
                mViewTypeFilter);

        // No view is visible enough, just pick the most centered one.
        if (candidateVh == null && mCurrentViewHolder == null) {
            // This fallback applies only when nothing is focused, so an existing focus is never
            // swapped for a less visible view.
            candidateVh = mLinearLayoutManagerHelper.findMostCenteredViewHolder(startIndex, endIndex, mViewTypeFilter);
        }

        // When the candidate is already focused, nothing changes and the drag sum is kept. A null
        // candidate drops the current focus only if the helper finds it off screen.
        if (mCurrentViewHolder != candidateVh) {
            if (candidateVh != null) {
                dispatchFocusChanged(candidateVh);
                // Timestamp read by postAutoFocus for throttling and by the initial attach logic.
                mTimeStampOfLastAutoFocus = System.currentTimeMillis();
            } else {
                clearFocusIfOffscreen();
            }

            // Reset total displacement for a auto focus.
            mTotalDragDisplacement = 0;
        }
    }

    // Returns the child's layout index, found by view identity, not its adapter position; -1 when
    // the focused view is not among the current children.
    private int getCurrentChildPosition() {
        if (mCurrentViewHolder != null) {
            for (int i = 0; i < mLayoutManager.getChildCount(); i++) {
                if (mCurrentViewHolder.itemView == mLayoutManager.getChildAt(i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    // Compares adapter positions, so a different holder at the already focused position causes no
    // change and no notification.
    private void dispatchFocusChanged(@NonNull RecyclerView.ViewHolder currentHolder) {
        if (mCurrentFocusPosition != currentHolder.getAdapterPosition()) {
            clearFocusView();
            setCurrentFocusPosition(currentHolder.getAdapterPosition());
            mCurrentViewHolder = currentHolder;
            onFocusChanged();
        }
    }

    // Queues an immediate snap to the focused holder, which listeners see as
    // DELAYED_ANIMATED_SNAP.
    public void postSmoothScrollToFocusPosition() {
        clearPendingEvents();
        mHandler.sendEmptyMessage(MESSAGE_SMOOTH_SCROLL);
    }

    private void smoothScrollToFocusPosition() {
        if (mCurrentViewHolder != null && canAutoSnap()) {
            int offset = calculateStartOffset();
            mLayoutManager.smoothScrollToPosition(mRecyclerView, null, mCurrentViewHolder.getAdapterPosition(), offset, QUICK_SMOOTH_SCROLL_DURATION);
        }
    }

    // canAutoSnap guarantees a focused holder, which the adapter-position lookup below relies on.
    private void scrollToFocusPosition(){
        if (canAutoSnap()) {
            int offset = calculateStartOffset();
            mLayoutManager.scrollToPositionWithOffset(mCurrentViewHolder.getAdapterPosition(), offset);
        }
    }

    /**
     * Smooth scroll to next adapter position if possible.
     *
     * @return true if smooth scroll can be performed.
     */
    public boolean smoothScrollToNextPosition() {
        // Example: with focus at 4, the target is 5; with no focus, the current position is -1, so
        // the target is 0. An attached target is focused and snapped at once; otherwise the
        // scroll-then-focus path runs. The method returns true for any valid target, even when the
        // snap is vetoed.
        boolean canSmoothScroll = false;
        int nextPosition = mCurrentFocusPosition + 1;
        if (isValidAdapterPosition(nextPosition)) {
            canSmoothScroll = true;
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(nextPosition);
            if (holder != null) {
                dispatchFocusChanged(holder);
                smoothScrollToFocusPosition();
                notifySnapAction(Action.ANIMATED_SNAP);
            } else {
                // scroll and set up focus.
                scrollToPositionAndSetFocus(nextPosition, true);
            }
        }
        return canSmoothScroll;
    }

    private boolean isValidAdapterPosition(int pos) {
        return isChildViewTypeSupported(pos) && pos >= 0 && pos < mLayoutManager.getItemCount();
    }

    // False when the list has no adapter; a null filter accepts every type.
    private boolean isChildViewTypeSupported(int pos) {
        boolean isSupported = false;
        if (mRecyclerView.getAdapter() != null) {
            int type = mRecyclerView.getAdapter().getItemViewType(pos);
            isSupported = mViewTypeFilter == null || mViewTypeFilter.contains(type);
        }
        return isSupported;
    }

    // Listeners receive the outgoing holder with false before the focus fields are reset; with
    // nothing focused, no one is notified.
    protected void clearFocusView() {
        if (mCurrentViewHolder != null) {
            notifyFocusChange(false);
            mCurrentViewHolder = null;
            setCurrentFocusPosition(RecyclerView.NO_POSITION);
        }
    }

    // Runs after mCurrentViewHolder and mCurrentFocusPosition are set, and notifies listeners with
    // true.
    protected void onFocusChanged() {
        if (mCurrentViewHolder != null) {
            notifyFocusChange(true);
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // After prepare, only the child at the pending focus position is acted on; other attaches
        // leave focus unchanged.
        if (mNeedsPrepare) {
            handleInitialChildViewAutoFocus();
            mNeedsPrepare = false;
        } else {
            int position = mLayoutManager.getPosition(view);
            if (mPendingFocusPosition != RecyclerView.NO_POSITION && position == mPendingFocusPosition) {
                handleAttachedChildViewFocus(position);
            }
        }
    }

    private void handleInitialChildViewAutoFocus() {
        mHandler.sendEmptyMessage(MESSAGE_AUTO_FOCUS);
        // Both messages are queued, with auto focus first. Before any auto focus has happened, the
        // snap waits 3000 ms; otherwise it runs at once.
        if (mTimeStampOfLastAutoFocus == 0) {
            // If no auto focus has happened yet, run a smooth scroll after ~ 3 seconds
            mHandler.sendEmptyMessageDelayed(MESSAGE_SMOOTH_SCROLL, MESSAGE_SMOOTH_SCROLL_DELAY_LONG);
        } else {
            mHandler.sendEmptyMessage(MESSAGE_SMOOTH_SCROLL);
        }
    }

    // Completes a deferred scrollToPositionAndSetFocusInternal. A pending smooth scroll snaps with
    // animation now; otherwise a quick jump is queued as a message.
    private void handleAttachedChildViewFocus(int position) {
        setCurrentFocusPosition(position);
        mCurrentViewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
        mPendingFocusPosition = RecyclerView.NO_POSITION;

        onFocusChanged();

        if (mHasPendingSmoothScroll) {
            smoothScrollToFocusPosition();
            notifySnapAction(Action.ANIMATED_SNAP);
            mHasPendingSmoothScroll = false;
        } else {
            mHandler.sendEmptyMessage(MESSAGE_QUICK_SCROLL);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        // Only the focused holder's view matters; listeners are told it lost focus.
        if (mCurrentViewHolder != null && mCurrentViewHolder.itemView == view) {
            clearFocusView();
        }
    }

    // Needs a focused holder; with no listener set, snapping is allowed.
    private boolean canAutoSnap() {
        return mCurrentViewHolder != null && (mAutoSnapListener != null ? mAutoSnapListener.canAutoSnap(mCurrentViewHolder) : true);
    }

    // Returns 0 when no AutoSnapListener is set; otherwise the listener's offset for the focused
    // holder.
    protected int calculateStartOffset() {
        int startOffset = 0;
        if (mAutoSnapListener != null) {
            startOffset = mAutoSnapListener.getSmoothScrollStartOffset(mCurrentViewHolder);
        }
        return startOffset;
    }

    // Skips listeners already registered, so each one is called once per event.
    public void addOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        if (!mFocusChangeListeners.contains(onFocusChangeListener)) {
            mFocusChangeListeners.add(onFocusChangeListener);
        }
    }

    public void removeOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        mFocusChangeListeners.remove(onFocusChangeListener);
    }

    private void notifyFocusChange(boolean hasFocus) {
        // Captured once, so every listener receives the same holder for this event.
        RecyclerView.ViewHolder viewHolder = mCurrentViewHolder;
        for (OnFocusChangeListener listener : mFocusChangeListeners) {
            listener.onFocusChange(viewHolder, hasFocus);
        }
    }

    private void notifySnapAction(Action action) {
        for (OnFocusChangeListener listener : mFocusChangeListeners) {
            listener.onSnapAction(action);
        }
    }

    // Passing null removes the hook, which allows every snap and makes the offset 0.
    public void setAutoSnapListener(AutoSnapListener provider) {
        mAutoSnapListener = provider;
    }
}
