/*
 * Displays a contributor's avatar, name, byline and a two-column staggered grid of content, and
 * animates the header that holds the avatar. populateFrom stores the contributor, loads the avatar
 * with Glide and gives the adapter the flow items with a contact row placed first. If
 * setStartLocationForSEA ran before populateFrom, a pre-draw pass moves and scales a transition
 * copy of the avatar from that screen point, and finishTransition then expands a blurred header.
 * Otherwise the header is shown at once. The Glide callbacks and the transition share
 * mAuthorNetworkImageLoaded and mHeaderAnimationState to decide which of them finishes the header.
 * Downward scrolling asks the listener for more pages while mIsPaginating, set by the footer
 * spinner methods, is false.
 */
package com.velvera.toolkit.author.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velvera.toolkit.R;
import com.velvera.toolkit.author.data.factory.AuthorContentFactory;
import com.velvera.toolkit.author.ui.adapter.AuthorRecyclerAdapter;
import com.velvera.toolkit.author.ui.decoration.RecyclerViewSpaceDecoration;
import com.velvera.toolkit.author.ui.listener.AuthorPageListener;
import com.velvera.toolkit.content.Contributor;
import com.velvera.toolkit.content.FlowItem;
import com.velvera.toolkit.ui.toolbar.BleedingOverlay;
import com.velvera.toolkit.ui.view.CircularImageView;
import com.velvera.toolkit.util.AnimatorListener;
import com.velvera.toolkit.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class AuthorPageContainer extends FrameLayout {

    private static final String TAG = AuthorPageContainer.class.getSimpleName();

    /**
     * Width and height in pixels that Glide's SimpleTarget is asked for, so the avatar bitmap is
     * requested at 64 by 64.
     */
    private static final int AVATAR_SCALE = 64;
    /**
     * Milliseconds finishTransition waits for the avatar bitmap before it reloads it and shows the
     * header without animation.
     */
    private static final int IMAGE_LOAD_TIMEOUT = 500;
    private static final int AVATAR_SCALE_ANIMATION_DURATION = 200;
    private static final int ALPHA_ANIMATION_DURATION = 400;

    /**
     * Radius passed to UIUtil.blurView when the header image is blurred.
     */
    public static final int BLUR_RADIUS = 18;

    /**
     * Returned by findLastVisibleCell in place of a position while a page is loading.
     */
    private static final String NO_VISIBLE_CELL = "NO_VISIBLE_CELL";

    /**
     * Values of mHeaderAnimationState; an unset int field is 0, so the state starts at
     * ANIMATION_START.
     */
    private static final int ANIMATION_START = 0;
    private static final int ANIMATION_FAILED = 1;
    private static final int ANIMATION_COMPLETE = 2;

    private CircularImageView mAuthorCircleAvatar;
    private CircularImageView mAuthorCircleTransitionImage;
    private ImageView mAuthorHeaderRect;
    private ImageView mAuthorHeaderFrame;
    private ImageView mDummy;
    private RecyclerView mRecyclerView;
    private AuthorRecyclerAdapter mAuthorRecyclerAdapter;
    private AuthorPageListener mListener;

    private TextView mAuthorName;
    private TextView mAuthorTitle;

    private View mFooterView;

    private boolean mIsPaginating;
    private boolean mAuthorNetworkImageLoaded;
    private Bitmap mHeaderBlur;
    private BleedingOverlay mBleedingOverlay;
    /**
     * Screen x and y where the transition avatar starts; while it is null, populateFrom expands
     * the header directly instead of waiting for the pre-draw transition.
     */
    private int[] mAvatarTransStartLocation;

    private View mAuthorPageContent;
    private Contributor mContributor;

    /**
     * Read by the Glide success callback: ANIMATION_FAILED makes it finish the transition, and
     * ANIMATION_COMPLETE makes it re-blur a header that was shown before the image arrived.
     */
    private int mHeaderAnimationState;

    public AuthorPageContainer(Context context) {
        super(context);
        init();
    }

    public AuthorPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AuthorPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets the listener that receives clicks and pagination requests.
     * @param listener to propagate clicks to.
     */
    public void setListener(AuthorPageListener listener) {
        // The adapter receives mListener when it is built in setUpAdapter, and init builds it
        // before any listener exists, so setUpAdapter must run after this for the adapter to get
        // this listener; loadNextPage reads the field directly.
        mListener = listener;
    }

    /**
     * Required method to populate the AuthorPageContainer.
     * @param contributor containing all details and content components.
     */
    public void populateFrom(Contributor contributor) {
        // Images and header text are reloaded only on the first call or when the id changes; a
        // repeat call with the same id keeps the stored contributor but still rebuilds the rows
        // from the argument.
        if (mContributor == null || mContributor.getId() != contributor.getId()) {
            mContributor = contributor;
            setAvatarImages();
            updateHeaderText();
            // With no start location there is no transition to wait for, so the avatar and content
            // are shown and the header is set without animation.
            if (mAvatarTransStartLocation == null) {
                expandAvatarAndShowContent();
                setHeaderImageState(false);
            }
        }
        // The guard tests the stored contributor's list, but the rows come from the argument; if
        // the argument has no list, only the contact row is shown.
        if (mContributor != null && mContributor.getFlowItemList() != null) {
            List<FlowItem> flowList;
            if (contributor.getFlowItemList() == null) {
                flowList = new ArrayList<>();
            } else {
                flowList = new ArrayList<>(contributor.getFlowItemList());
            }
            // The contact row takes position 0, so adapter positions are one ahead of flow-item
            // indices: three flow items become four rows.
            flowList.add(0, AuthorContentFactory.createContact(contributor));
            mAuthorRecyclerAdapter.setList(flowList);
        }
    }

    private void init() {
        // Inflated without a parent and then added, so the content gets FrameLayout's default
        // match-parent params; the findViewById calls on this container below work only after this
        // addView.
        mAuthorPageContent = LayoutInflater.from(getContext()).inflate(R.layout.authorpage, null, false);
        addView(mAuthorPageContent);
        mAuthorCircleAvatar = (CircularImageView) findViewById(R.id.author_avatar);
        mAuthorHeaderRect = (ImageView) mAuthorPageContent.findViewById(R.id.staff_thumbnail_rect);
        mAuthorCircleTransitionImage = (CircularImageView) findViewById(R.id.staff_transition_thumbnail);
        mAuthorHeaderFrame = (ImageView) findViewById(R.id.header_frame);
        mFooterView = findViewById(R.id.grid_footer_progress);
        mAuthorName = (TextView) findViewById(R.id.staff_name);
        mAuthorTitle = (TextView) findViewById(R.id.staff_desc);
        mDummy = (ImageView) findViewById(R.id.dummyView);
        mBleedingOverlay = (BleedingOverlay) findViewById(R.id.bleeding_overlay);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // Forwards the app bar's collapse offset so the overlay can follow the header as it
        // scrolls.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mBleedingOverlay.onOffsetChanged(verticalOffset);
            }
        });
        setUpRecyclerView();
        // Builds the grey frame with a circular hole that is laid over the header image.
        createAvatarFrame();
    }

    /**
     * Hides the header image and the transition copy, then grows the circular avatar and fades the
     * content in.
     */
    private void expandAvatarAndShowContent() {
        mAuthorHeaderRect.setVisibility(INVISIBLE);
        mAuthorCircleTransitionImage.setVisibility(GONE);
        animateAuthorCircleAvatar();
    }

    private void setAvatarImages() {
        // Loads the first user image as a 64 by 64 bitmap; Glide calls these callbacks on the main
        // thread, after this method has returned.
        Glide.with(getContext()).load(mContributor.getUserImages().get(0)).asBitmap().into(new SimpleTarget<Bitmap>(AVATAR_SCALE, AVATAR_SCALE) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                mAuthorNetworkImageLoaded = true;
                // mDummy keeps the raw bitmap because blurHeaderView blurs that view rather than
                // the header itself.
                mDummy.setImageBitmap(resource);
                mAuthorCircleAvatar.setImageBitmap(resource);
                mAuthorCircleTransitionImage.setImageBitmap(resource);
                mAuthorHeaderRect.setImageBitmap(resource);
                // The transition already ended while the image was still loading, so finish it now
                if(mHeaderAnimationState == ANIMATION_FAILED) {
                    finishTransition();
                } else if (mHeaderAnimationState == ANIMATION_COMPLETE) {
                    // The header was already shown without the image, so blur it now.
                    blurHeaderView();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // The header image gets no placeholder, and mAuthorNetworkImageLoaded stays false,
                // so finishTransition takes its timeout path.
                mDummy.setImageDrawable(getResources().getDrawable(R.drawable.sidemenu_avatar_placeholder));
                mAuthorCircleAvatar.setImageDrawable(getResources().getDrawable(R.drawable.sidemenu_avatar_placeholder));
                mAuthorCircleTransitionImage.setImageDrawable(getResources().getDrawable(R.drawable.sidemenu_avatar_placeholder));
            }
        });
    }

    private void setUpRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Two columns, so the position arrays in loadNextPage and findLastVisibleCell hold one
        // entry per column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll event; loadNextPage ignores upward scrolls and scrolls made
                // while paging.
                loadNextPage(dy);
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecyclerViewSpaceDecoration());
        setUpAdapter();
    }

    /**
     * Creates a new adapter with the current listener and attaches it to the RecyclerView.
     */
    public void setUpAdapter() {
        // Replaces any earlier adapter; the new one holds whatever mListener is at this moment.
        mAuthorRecyclerAdapter = new AuthorRecyclerAdapter(mListener);
        mRecyclerView.setAdapter(mAuthorRecyclerAdapter);
    }

    public void showFooterSpinner() {
        // While true, loadNextPage makes no requests and findLastVisibleCell returns
        // NO_VISIBLE_CELL.
        mIsPaginating = true;
        mFooterView.setVisibility(VISIBLE);
    }

    public void hideFooterSpinner() {
        mIsPaginating = false;
        mFooterView.setVisibility(GONE);
    }

    private void setupCompatTransition() {
        ViewTreeObserver observer = mAuthorPageContent.getViewTreeObserver();
        // Waits for the next pre-draw pass so the transition image is laid out and its screen
        // location is final before deltas are taken.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                doCompatTransitionForAuthorAvatar(this);
                // Removed after the first pass so the transition runs once; returning true lets
                // that frame draw.
                mAuthorPageContent.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void doCompatTransitionForAuthorAvatar(final ViewTreeObserver.OnPreDrawListener onPreDrawListener) {
        int[] endLocation = new int[2];
        mAuthorCircleTransitionImage.getLocationOnScreen(endLocation);
        // Offsets the image back to the start point and then animates translation to 0. Starting
        // at (100, 400) with a laid-out spot of (300, 200) gives a translation of (-200, 200) that
        // shrinks to zero.
        int deltaLeft = mAvatarTransStartLocation[0] - endLocation[0];
        int deltaTop = mAvatarTransStartLocation[1] - endLocation[1];
        mAuthorCircleTransitionImage.setTranslationX(deltaLeft);
        mAuthorCircleTransitionImage.setTranslationY(deltaTop);

        AnimatorSet animatorSetTrans = new AnimatorSet();
        AnimatorSet animatorSetScale = new AnimatorSet();
        // Scaling to double size runs at linear speed in its own set, while the translation set
        // accelerates; both last 300 ms, and only the translation set's end calls
        // finishTransition.
        final ObjectAnimator avatarX = ObjectAnimator.ofFloat(mAuthorCircleTransitionImage, "scaleX", 1.0f, 2);
        final ObjectAnimator avatarY = ObjectAnimator.ofFloat(mAuthorCircleTransitionImage, "scaleY", 1.0f, 2);
        final ObjectAnimator avatarTransX = ObjectAnimator.ofFloat(mAuthorCircleTransitionImage, "translationX", 0);
        final ObjectAnimator avatarTransY = ObjectAnimator.ofFloat(mAuthorCircleTransitionImage, "translationY", 0);
        animatorSetScale.playTogether(avatarX, avatarY);
        animatorSetScale.setDuration(300);
        animatorSetScale.start();

        animatorSetTrans.playTogether(avatarTransX, avatarTransY);
        animatorSetTrans.setInterpolator(new AccelerateInterpolator());
        animatorSetTrans.setDuration(300);
        animatorSetTrans.start();
        animatorSetTrans.addListener(new AnimatorListener() {
            @Override public void onAnimationStart(final Animator animation) {
                super.onAnimationStart(animation);
                mHeaderAnimationState = ANIMATION_START;
            }
            @Override public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                finishTransition();
            }
        });
        mAuthorPageContent.getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
    }

    private void updateHeaderText() {
        // Both strings pass through Html.fromHtml, so markup and entities in the name and byline
        // are rendered rather than shown as text.
        final Spannable title = new SpannableString(Html.fromHtml(mContributor.getDisplayName()));
        mAuthorName.setText(title);
        final Spannable bylineDesc = new SpannableString(Html.fromHtml(mContributor.getBylineDesc()));
        mAuthorTitle.setText(bylineDesc);
    }

    /**
     * Creates the grey header frame bitmap with a transparent circle cut out of it.
     */
    private void createAvatarFrame() {
        // Side length comes from the physical horizontal dpi: 200 times xdpi over 160, so an xdpi
        // of 320 gives a 400 pixel square.
        int minSize = Math.round(200 * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        Bitmap b = Bitmap.createBitmap(minSize, minSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        b.eraseColor(0);
        c.drawColor(getResources().getColor(R.color.buzzfeed_background_grey));

        Rect rect = new Rect(0, 0, minSize, minSize);
        RectF rectF = new RectF(rect);
        // A corner radius of half the side turns the rounded rect into the inscribed circle;
        // integer division makes a 401 pixel side use 200.
        float roundPx = minSize / 2;

        Paint eraser = new Paint();
        eraser.setColor(getResources().getColor(android.R.color.white));
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR mode makes every pixel under the circle transparent, leaving a grey square with a
        // round hole the avatar shows through.
        c.drawRoundRect(rectF, roundPx, roundPx, eraser);
        c.drawBitmap(b, 0, 0, null);
        mAuthorHeaderFrame.setImageBitmap(b);
    }

    /**
     * Completes the avatar transition once the avatar image is available, or waits for it for a limited time.
     */
    private void finishTransition() {
        // The loaded branch is posted so the header work runs after the animator's end callback
        // returns. If the image arrives inside the wait, the Glide callback sees ANIMATION_FAILED,
        // calls this again and takes the loaded branch, and the delayed runnable then finds the
        // flag set and does nothing.
        if (mAuthorNetworkImageLoaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    setHeaderImageState(true);
                }
            });
        } else {
            // If the image is still not loaded after IMAGE_LOAD_TIMEOUT ms, reload it and show the content without animation
            mHeaderAnimationState = ANIMATION_FAILED;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!mAuthorNetworkImageLoaded) {
                        // Issues the Glide request again, which can still succeed later and
                        // re-blur the header.
                        setAvatarImages();
                        expandAvatarAndShowContent();
                        setHeaderImageState(false);
                        mHeaderAnimationState = ANIMATION_COMPLETE;
                    }
                }
            }, IMAGE_LOAD_TIMEOUT);
        }
    }

    /**
     * Swaps the transition copy for the header views, then expands them after layout. The state is
     * set to ANIMATION_COMPLETE right away, before the posted expansion runs.
     */
    private void setHeaderImageState(final boolean animate) {
        // If no bitmap has arrived yet, this blurs whatever mDummy shows; the Glide callback blurs
        // again once the real image loads.
        blurHeaderView();
        mAuthorCircleTransitionImage.setAlpha(0);
        mAuthorHeaderRect.setVisibility(VISIBLE);
        mAuthorHeaderFrame.setVisibility(VISIBLE);
        // Expand after layout so the header views have their measured sizes
        post(new Runnable() {
            @Override
            public void run() {
                expandHeader(animate);
            }
        });
        mHeaderAnimationState = ANIMATION_COMPLETE;
    }


    private void blurHeaderView() {
        // When blurView returns null, the header image keeps its current bitmap, which is the
        // unblurred avatar if it has loaded.
        mHeaderBlur = UIUtil.blurView(mDummy, BLUR_RADIUS);
        if (mHeaderBlur != null) {
            mAuthorHeaderRect.setImageBitmap(mHeaderBlur);
        }
    }

    private void expandHeader(boolean animate) {
        float headerScaleX;
        float headerScaleY;
        // Scales the header so both its width and its height match this container's width: a 200
        // by 150 header in a 1080 pixel container gets scaleX 5.4 and scaleY 7.2. The frame scales
        // by the same amounts so its hole grows with it.
        float width = getMeasuredWidth();
        headerScaleX = width / mAuthorHeaderRect.getWidth();
        headerScaleY = width / mAuthorHeaderRect.getHeight();

        if (animate) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator headerAnimX = ObjectAnimator.ofFloat(mAuthorHeaderRect, "scaleX", 1.0f, headerScaleX);
            ObjectAnimator frameAnimX = ObjectAnimator.ofFloat(mAuthorHeaderFrame, "scaleX", 1.0f, headerScaleX);
            ObjectAnimator headerAnimY = ObjectAnimator.ofFloat(mAuthorHeaderRect, "scaleY", 1.0f, headerScaleY);
            ObjectAnimator frameAnimY = ObjectAnimator.ofFloat(mAuthorHeaderFrame, "scaleY", 1.0f, headerScaleY);
            animatorSet.playTogether(headerAnimX, headerAnimY, frameAnimX, frameAnimY);
            animatorSet.start();
            // Only after the header has fully grown does the avatar appear and the frame get
            // hidden.
            animatorSet.addListener(new AnimatorListener() {
                @Override public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    animateAuthorCircleAvatar();
                    mAuthorHeaderFrame.setVisibility(INVISIBLE);
                }
            });
        } else {
            // The frame is hidden without being scaled, since it is never seen on this path.
            mAuthorHeaderRect.setScaleX(headerScaleX);
            mAuthorHeaderRect.setScaleY(headerScaleY);
            mAuthorHeaderFrame.setVisibility(INVISIBLE);
        }
    }

    private void animateAuthorCircleAvatar() {
        // Made visible first because the header transition paths can leave it hidden until now.
        mAuthorCircleAvatar.setVisibility(VISIBLE);
        // The avatar grows to its laid-out size. ViewPropertyAnimator starts on its own without
        // start().
        mAuthorCircleAvatar.animate().scaleX(1).scaleY(1).setDuration(AVATAR_SCALE_ANIMATION_DURATION);
        // The content fade starts together with the avatar scale rather than after it.
        showContent();
    }

    /**
     * Fades in the author name, the author title and the RecyclerView.
     */
    private void showContent() {
        // Each of the three views animates on its own, and all take the same 400 ms.
        mRecyclerView.animate().alpha(1).setDuration(ALPHA_ANIMATION_DURATION).start();
        mAuthorName.animate().alpha(1).setDuration(ALPHA_ANIMATION_DURATION).start();
        mAuthorTitle.animate().alpha(1).setDuration(ALPHA_ANIMATION_DURATION).start();
    }

    /**
     * Requests the next page of content when scrolling down near the end of the list.
     * @param y vertical scroll delta
     */
    private void loadNextPage(int y) {
        // Only downward scrolls are handled, and none while a page is loading. Every qualifying
        // scroll event calls the listener again until showFooterSpinner sets the flag.
        if (y > 0 && !mIsPaginating) {
            final int[] firstVisibleItem = new int[2];
            ((StaggeredGridLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPositions(firstVisibleItem);
            // The first visible position in the first column plus the number of attached children
            // estimates the last visible row. With first positions [12, 13] and 8 children that is
            // 20, and with 28 flow items 20 >= 18 triggers a request. The count excludes the
            // contact row.
            int visibleItemCount = mRecyclerView.getChildCount() + firstVisibleItem[0];
            int totalItemCount = mContributor.getFlowItemList().size();
            // Load more results when you are 10 items from bottom.
            if (visibleItemCount >= totalItemCount - 10) {
                mListener.onScrolledToBottom();
            }
        }
    }

    /**
     * Must be called before populateFrom, or populateFrom will already have expanded the header
     * without the transition.
     */
    public void setStartLocationForSEA(int[] startLocation) {
        mAvatarTransStartLocation = startLocation;
        setupCompatTransition();
    }

    /**
     * @return the last completely visible position of the second span as a String, or NO_VISIBLE_CELL while paginating.
     */
    public String findLastVisibleCell(){
        // Needs both the flag and a hidden footer, so a spinner shown outside showFooterSpinner
        // also blocks a position.
        if(!mIsPaginating && mFooterView.getVisibility() == GONE){
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
            final int[] lastVisibleItem = new int[2];
            manager.findLastCompletelyVisibleItemPositions(lastVisibleItem);
            // Only the second column's entry is returned; RecyclerView reports -1 for a column
            // with no completely visible item.
            return String.valueOf(lastVisibleItem[1]);
        }
        return NO_VISIBLE_CELL;
    }
}
