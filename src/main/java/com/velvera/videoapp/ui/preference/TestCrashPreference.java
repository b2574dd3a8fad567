/*
 * Debug preference that crashes the app through Crashlytics when clicked.
 */
package com.velvera.videoapp.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.crashlytics.android.Crashlytics;

public class TestCrashPreference extends BFPreference {

    public TestCrashPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TestCrashPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TestCrashPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestCrashPreference(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Title and summary are set in code, replacing any set in XML before construction ends.
        setTitle("Test Crash");
        setSummary("Click me to make the app crash!!!!");
    }

    @Override
    protected void onClick() {
        super.onClick();
        // Forces a crash through Crashlytics.
        Crashlytics.getInstance().crash();
    }
}
