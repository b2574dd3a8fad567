/*
 * A card view that zeroes the top padding of its info field and sets a 5 dp bottom padding on
 * creation, and recolors itself and its info field whenever its selection state changes. The
 * selected color is supplied from outside, by the presenter at bind; until then the card falls
 * back to the default background color when selected.
 */
package com.velvera.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvera.video.R;
import com.velvera.video.utils.Utils;

public class CollectionVideoCardView extends ImageCardView {

    /**
     * -1 means no selected color has been set, so a color whose int value is -1 cannot serve as
     * one.
     */
    private int mSelectedBackgroundColor = -1;

    public CollectionVideoCardView(Context context) {
        super(context);
        init();
    }

    public CollectionVideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CollectionVideoCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        adjustments();
    }

    private void adjustments() {
        ViewGroup infoField = getInfoField();

        // Padding is changed only if the layout holds an info_field view; left and right padding
        // are kept.
        if (infoField != null) {
            infoField.setPadding(infoField.getPaddingLeft(),
                    0,
                    infoField.getPaddingRight(),
                    Utils.convertDpToPixel(getContext(), 5));
        }
    }

    @Override
    public void setSelected(boolean selected) {
        updateBackgroundColor(selected);
        super.setSelected(selected);
    }

    private void updateBackgroundColor(boolean selected) {
        // Selected with a color set uses that color; unselected, or selected while still -1, uses
        // default_background.
        int color = selected && mSelectedBackgroundColor != -1 ? 
                mSelectedBackgroundColor : 
                getResources().getColor(R.color.default_background);
        
        setBackgroundColor(color);
        // The info field is painted the same color so it matches the card body.
        findViewById(R.id.info_field).setBackgroundColor(color);
    }

    public int getSelectedBackgroundColor() {
        return mSelectedBackgroundColor;
    }

    public void setSelectedBackgroundColor(int color) {
        mSelectedBackgroundColor = color;
    }

    public TextView getTitleTextView() {
        return (TextView) findViewById(R.id.title_text);
    }
    
    public TextView getContentTextView() {
        return (TextView) findViewById(R.id.content_text);
    }
    
    public RelativeLayout getInfoField() {
        return (RelativeLayout) findViewById(R.id.info_field);
    }
}
