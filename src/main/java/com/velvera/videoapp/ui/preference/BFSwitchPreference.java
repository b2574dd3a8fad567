/*
 * Switch preference that mirrors BFPreference: a custom font on its title and summary, click
 * logging through UserStepLogger, and an initialize() hook called from every constructor after the
 * base constructor. EnableNotificationPreference and ShowNotificationPreference build on that
 * hook.
 */
package com.velvera.videoapp.ui.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.util.Typefaces;

public class BFSwitchPreference extends SwitchPreference {

    private static final String FONT_NAME = "ProximaNova-Regular.otf";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BFSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    public BFSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public BFSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BFSwitchPreference(Context context) {
        super(context);
        initialize();
    }

    /**
     * Runs during construction, before subclass fields are assigned, so overrides must not rely on
     * them.
     */
    protected void initialize() {

    }

    @Override
    protected void onClick() {
        super.onClick();
        // The base SwitchPreference click toggles the state first; the log entry follows.
        UserStepLogger.logClickEvent(this);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        Typefaces.setFontForTextView(FONT_NAME, (TextView)view.findViewById(android.R.id.title));
        Typefaces.setFontForTextView(FONT_NAME, (TextView)view.findViewById(android.R.id.summary));
        return view;
    }

}
