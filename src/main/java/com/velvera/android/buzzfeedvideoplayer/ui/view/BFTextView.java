package com.velvera.android.buzzfeedvideoplayer.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A class that automatically applies the correct typeface to the {@link TextView}.
 *
 * To use, add this class to your layout xml and set the text.
 *         <com.velvera.android.buzzfeedvideoplayer.ui.view.BFTextView
 *              android:layout_width="wrap_content"
 *              android:layout_height="wrap_content"
 *              android:text="I will be Proxima Nova"
 *              android:textSize="24sp"
 *              android:textColor="#ff0000" />
 */
public class BFTextView extends TextView {

  //region Static Fields

  /**
   * FONT_LOCATION is proxima nova
   */
  private static final String FONT_LOCATION = "ProximaNova-Reg.ttf";

  /**
   * Pre-loaded font to be used
   */
  private static Typeface sTypeface;

  //endregion Static Fields

  //region Constructors

  /**
   * Constructs the {@link BFTextView}. Since this view is meant to be created in xml layout,
   * most important constructor is the one with {@link AttributeSet}.
   *
   * @param context {@link Context}
   */
  public BFTextView(Context context) {
    super(context);
    init(context);
  }

  /**
   * Will automatically be used when constructing via xml file.
   *
   * @param context {@link Context}
   * @param attrs   {@link android.util.AttributeSet}
   */
  public BFTextView(Context context, AttributeSet attrs) {
    // Every constructor must end with init, or views built through that path keep the default
    // typeface.
    super(context, attrs);
    init(context);
  }

  /**
   * Constructs the {@link BFTextView}
   *
   * @param context  {@link Context}
   * @param attrs    {@link android.util.AttributeSet}
   * @param defStyle defStyle
   */
  public BFTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  //endregion Constructors

  /**
   * Returns the correct FontFace
   *
   * @param context {@link Context}
   *
   * @return The correct Typeface. Will create if it is null
   */
  private static Typeface getTypeFace(Context context) {
    // The font is read from assets once and shared by every instance. Only the first caller's
    // context is used, and later contexts are ignored.
    if (sTypeface == null) {
      sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_LOCATION);
    }

    return sTypeface;
  }

  /**
   * Initializes TextView by setting the correct attributes
   *
   * @param context {@link Context}
   */
  @SuppressLint("SetTextI18n")
  private void init(Context context) {
    // In the layout editor the asset font is never applied. Empty text gets placeholder words so
    // the preview shows something. At run time no placeholder is ever set.
    if (isInEditMode()) {
      if (TextUtils.isEmpty(getText())) {
        setText("Proxima Nova");
      }
    } else {
      setTypeface(getTypeFace(context));
    }
  }
}
