/*
 * Inflates an error layout into this aspect-ratio frame layout and keeps references to its message
 * text, a card used as a button, and that button's title. Every constructor chains to the
 * three-argument one, so the layout is inflated the same way whether the view is built in code or
 * from XML.
 */
package com.velvera.android.buzzfeedvideoplayer.ui.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velvera.android.buzzfeedvideoplayer.R;

public final class ErrorView extends ForceAspectRatioFrameLayout {

    private BFTextView messageView;

    private CardView buttonView;

    private TextView buttonTitleView;

    public ErrorView(final Context context) {
        this(context, null, 0);
    }

    public ErrorView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(final Context context) {
        // With this view as the root, inflate attaches the layout's children here and returns this
        // view, so the lookups below search the inflated children.
        final View view = inflate(context, R.layout.include_error_layout, this);

        messageView = (BFTextView) view.findViewById(R.id.error_view_message);

        buttonView = (CardView) view.findViewById(R.id.error_view_button);
        buttonTitleView = (TextView) view.findViewById(R.id.error_view_button_title);
    }
}
