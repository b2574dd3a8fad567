/*
 * A Toolbar whose title is shown in its own TextView, inflated from a layout that subclasses can
 * replace through getLayoutResourceId. Each constructor runs initialize, which inflates that
 * layout into the toolbar, binds mTitleTextView and then re-applies any existing title. The title
 * setters blank the built-in title and write to the custom view instead, and the text appearance
 * and color setters also target that view. getNavButtonView reaches the navigation button through
 * reflection on a private Toolbar field.
 */
package com.velvera.videoapp.ui.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velvera.videoapp.R;

import java.lang.reflect.Field;

import timber.log.Timber;

public class BuzzToolbar extends Toolbar {
    @Bind(R.id.toolbar_title)
    TextView mTitleTextView;

    public BuzzToolbar(Context context) {
        super(context);

        initialize();
    }

    public BuzzToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public BuzzToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    protected void initialize() {
        // This runs from the constructor, so an overriding getLayoutResourceId is called before
        // the subclass's own constructor body and field initializers have run.
        inflate(getContext(), getLayoutResourceId(), this);
        ButterKnife.bind(this);
        // Moves a title that the base constructor set from the layout into the custom title view.
        setTitle(getTitle());
    }

    protected int getLayoutResourceId() {
        return R.layout.toolbar_actionbar_default;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Clearing the built-in title leaves the custom view as the only place the title text
        // appears.
        super.setTitle("");
        mTitleTextView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The base constructor sets a layout's title before the custom title view is bound.
        if (mTitleTextView == null) {
            super.setTitle(title);
            return;
        }
        super.setTitle("");
        mTitleTextView.setText(title);
    }

    @Override
    public void setTitleTextAppearance(Context context, @StyleRes int resId) {
        mTitleTextView.setTextAppearance(context, resId);
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        mTitleTextView.setTextColor(color);
    }

    /**
     * Gets the nav button by reading Toolbar's private field through reflection.
     *
     * @return the nav button, or null if it can't be accessed.
     */
    @SuppressWarnings("UnusedDeclaration")
    @Nullable
    public ImageButton getNavButtonView() {
        ImageButton ib = null;
        try {
            Field f = Toolbar.class.getDeclaredField("mNavButtonView");
            f.setAccessible(true);
            // Whatever the field holds is returned, which may itself be null; if the lookup fails,
            // the error is logged and null is returned.
            ib = (ImageButton) f.get(this);
        } catch (NoSuchFieldException ex) {
            Timber.e("Error accessing mNavButtonView in " + BuzzToolbar.class.getSimpleName(), ex);
        } catch (IllegalAccessException ex) {
            Timber.e("Error accessing mNavButtonView in " + BuzzToolbar.class.getSimpleName(), ex);
        }

        return ib;
    }
}
