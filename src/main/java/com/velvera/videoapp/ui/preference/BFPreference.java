/*
 * Plain preference that sets a custom font on its title and summary views and logs each click
 * through UserStepLogger. Every constructor calls initialize() after the base constructor, so
 * subclasses use that hook for setup.
 */
package com.velvera.videoapp.ui.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.util.Typefaces;

public class BFPreference extends Preference {

    private static final String FONT_NAME = "ProximaNova-Regular.otf";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BFPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    public BFPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public BFPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BFPreference(Context context) {
        super(context);
        initialize();
    }

    /**
     * Empty hook. It runs inside the constructor, before a subclass's own field initializers and
     * constructor body.
     */
    protected void initialize() {

    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // Applied when the row view is first created, so recycled rows keep the font.
        Typefaces.setFontForTextView(FONT_NAME, (TextView)view.findViewById(android.R.id.title));
        Typefaces.setFontForTextView(FONT_NAME, (TextView)view.findViewById(android.R.id.summary));
        return view;
    }

    @Override
    protected void onClick() {
        super.onClick();
        // Logged after the base click handling has run.
        UserStepLogger.logClickEvent(this);
    }
}
