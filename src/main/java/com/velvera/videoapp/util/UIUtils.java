package com.velvera.videoapp.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.velvera.toolkit.util.VersionUtil;
import com.velvera.videoapp.R;

import timber.log.Timber;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class UIUtils {

  private UIUtils() {
  }

  /**
   * Get the height of the status bar in pixels.
   *
   * @param context parent context
   * @return the height of the status bar in pixels.
   */
  public static int getStatusBarHeight(Context context) {
    return getDimensionByResourceIdentifier(context, "status_bar_height");
  }

  /**
   * Helper to get a dimension (padding, margin) by string resource id.
   *
   * @param context           Parent context.
   * @param resourceIdentifer String resource id for desired dimension.
   * @return Dimension value, 0 if not found
   */
  private static int getDimensionByResourceIdentifier(@NonNull Context context, @NonNull String
      resourceIdentifer) {
    // Stays 0 when the platform has no such dimen, so callers get a zero height instead of an
    // exception.
    int result = 0;
    // The lookup is in the "android" package, so only framework dimens such as "status_bar_height"
    // resolve, never the app's own.
    int resourceId = context.getResources()
        .getIdentifier(resourceIdentifer, "dimen", "android");

    // getIdentifier returns 0 for an unknown name; real resource ids are positive.
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    } else {
      Timber.d("Could not find resource for identifier: " + resourceIdentifer);
    }
    return result;
  }


  /**
   * Gets the action bar height from the current theme.
   *
   * @return The height of the action bar.
   */
  public static int getActionBarSize(Context context) {
    int actionBarSize;
    // Read from the passed context's theme, so the result depends on which themed context the
    // caller supplies.
    TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[] {
        android.R.attr.actionBarSize
    });

    // Falls back to 0 when the theme does not define actionBarSize.
    actionBarSize = (int) styledAttributes.getDimension(0, 0);
    // The TypedArray has to be recycled once the value is read and before returning.
    styledAttributes.recycle();

    return actionBarSize;
  }

  /**
   * Convenience method to fetch the device screen size of the default display.
   *
   * @param context Application context.
   */
  public static Point getScreenSize(Context context) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();

    Point screenSize = new Point();
    display.getSize(screenSize);

    return screenSize;
  }

  /**
   * Helper to get the clearance for the header that accounts for status bar, app bar, and tab layout
   * heights. Returns 0 in landscape.
   */
  public static int getImmersiveModeHeaderClearance(@NonNull Context context) {
    // Landscape needs no clearance, so this returns before any dimension lookups.
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      return 0;
    } else {
      int statusBarClearance = getStatusBarHeight(context);
      int actionBarClearance = getActionBarSize(context);
      int tabLayoutHeight = context.getResources().getDimensionPixelSize(R.dimen
          .tab_layout_height);
      int extra = 0;
      // Before Lollipop, one normal element spacing is added to the sum, e.g. 24 + 56 + 48 + 8 =
      // 136 px.
      if (!VersionUtil.hasLollipop()) {
        extra = context.getResources().getDimensionPixelSize(R.dimen.element_spacing_normal);
      }

      return statusBarClearance + actionBarClearance + tabLayoutHeight + extra;
    }
  }

  /**
   * Helper to find the center position of a view in pixels, computed as half of
   * (top + bottom).
   *
   * @param view The view to find the center position of in pixels.
   */
  public static int findViewCenterPositionInPixels(@NonNull View view) {
    return (view.getTop() + view.getBottom()) / 2;
  }

  /**
   * Helper to find a parent view that is a particular class type.
   *
   * @return the closest matching parent, or null if none is found
   */
  public static <T> T findParentInstanceOf(@NonNull View view, Class<T> clazz) {
    // Starts at the direct parent, so the view itself is never returned even if it is an instance
    // of clazz.
    ViewParent parent = view.getParent();

    while (parent != null) {
      if (clazz.isInstance(parent)) {
        // The cast cannot fail here because isInstance has just matched.
        return (T) parent;
      } else {
        parent = parent.getParent();
      }
    }

    return null;
  }

  public static final float DEFAULT_ASPECT_RATIO = 16f / 9f;

  public static float getDisplayAspectRatio(Context context) {
    DisplayMetrics displayMetrics = getRealDisplayMetrics(context);
    int height = displayMetrics.heightPixels;
    int width = displayMetrics.widthPixels;
    // Before API 17 the real panel size is unavailable, and a zero side would give 0 or Infinity,
    // so the 16:9 default is used. Example: 1080 x 1920 gives 0.5625.
    boolean canCalcRealSize = UIUtils.hasJellyBeanMR1() && height != 0 && width != 0;
    return canCalcRealSize ? width * 1f / (height * 1f) : DEFAULT_ASPECT_RATIO;
  }

  public static DisplayMetrics getRealDisplayMetrics(Context context) {
    return getDisplayMetrics(context, true);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static DisplayMetrics getDisplayMetrics(Context context, boolean useRealMetrics) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    // getRealMetrics exists only from API 17; older devices, or useRealMetrics false, get the
    // app-usable metrics.
    if (UIUtils.hasJellyBeanMR1() && useRealMetrics) {
      display.getRealMetrics(displayMetrics);
    } else {
      display.getMetrics(displayMetrics);
    }
    return displayMetrics;
  }

  public static boolean hasJellyBeanMR1() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  public static void tintProgressBar(Context context, ProgressBar progressBar) {
    // A null bar, or one without an indeterminate drawable, is left untouched.
    if (progressBar == null || progressBar.getIndeterminateDrawable() == null) {
      return;
    }
    // DrawableCompat tints the wrapped drawable, which must be set back on the bar for the tint to
    // show.
    Drawable wrapDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
    int color = ContextCompat.getColor(context, R.color.progress_indeterminate_tint);
    DrawableCompat.setTint(wrapDrawable, color);
    progressBar.setIndeterminateDrawable(wrapDrawable);
  }

  /**
   * Dispatches the provided MotionEvent to the provided View.
   *
   * @param event the event to dispatch
   * @param view  the view to receive the event
   * @return true if the event was handled by the view and false otherwise
   */
  public static boolean dispatchTouchEventToView(MotionEvent event, View view) {
    boolean wasHandled = false;
    // Hit testing uses screen coordinates, so the view need not be related to the view that
    // produced the event.
    int rawX = (int) event.getRawX();
    int rawY = (int) event.getRawY();
    if (contains(rawX, rawY, view)) {
      // A copy is moved so the caller's event keeps its coordinates for later dispatches.
      MotionEvent copy = MotionEvent.obtain(event);
      int[] viewLocation = new int[2];
      view.getLocationOnScreen(viewLocation);
      // Converts screen position to view-local: raw (300, 500) with the view at (100, 200) becomes
      // (200, 300).
      viewLocation[0] = (int) (copy.getRawX() - viewLocation[0]);
      viewLocation[1] = (int) (copy.getRawY() - viewLocation[1]);
      copy.setLocation(viewLocation[0], viewLocation[1]);
      // Calls onTouchEvent directly, bypassing touch listeners and the view's children.
      wasHandled = view.onTouchEvent(copy);
    }
    return wasHandled;
  }

  /**
   * Dispatches the provided touch event to the given View and all of its descendant Views.
   *
   * @param event the event to dispatch
   * @param view  the View to dispatch the event to
   */
  public static void dispatchTouchEventRecursive(MotionEvent event, View view) {
    // Every view in the subtree gets the event, parent before children, whether or not an earlier
    // one handled it.
    dispatchTouchEventToView(event, view);
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      if (viewGroup.getChildCount() > 0) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
          dispatchTouchEventRecursive(event, viewGroup.getChildAt(i));
        }
      }
    }
  }

  public static boolean contains(float screenX, float screenY, View view) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    int left = view.getLeft();
    int right = view.getRight();
    int top = view.getTop();
    int bottom = view.getBottom();
    // Right and bottom edges are exclusive: a 100 px wide view at x 0 matches 0 up to but not
    // including 100.
    return left < right && top < bottom  // check for empty first
        && screenX >= location[0] && screenX < location[0] + view.getWidth()
        && screenY >= location[1] && screenY < location[1] + view.getHeight();
  }

  /**
   * Back, Escape and Menu count as navigation keys; every other key code returns false.
   */
  public static boolean isSystemNavigationKeyEvent(int keyCode) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_ESCAPE:
      case KeyEvent.KEYCODE_MENU:
        return true;
    }
    return false;
  }

  /**
   * Helper method to check whether the device is currently in portrait orientation.
   */
  public static boolean isPortrait(Context context) {
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
  }
}
