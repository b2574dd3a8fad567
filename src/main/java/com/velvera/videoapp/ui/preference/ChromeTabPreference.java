/*
 * Opens a web link in a Chrome custom tab with the app's theme colour, its own back icon and the
 * page title. If Chrome is missing or cannot open it, the link is sent to the system as a normal
 * activity launch.
 */
package com.velvera.videoapp.ui.preference;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.customtabs.CustomTabsIntent;
import android.util.AttributeSet;
import android.view.View;

import com.velvera.videoapp.R;

/**
 * Preference that opens its intent's URL in a Chrome custom tab when Chrome is installed,
 * falling back to launching the intent directly.
 */
public class ChromeTabPreference extends BFPreference {

    public final static String PACKAGE_NAME_CHROME = "com.android.chrome";

    /**
     * Keeps the intent in this class so the base Preference has none to launch on its own.
     */
    private Intent mIntent;

    public ChromeTabPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ChromeTabPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChromeTabPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChromeTabPreference(Context context) {
        super(context);
    }

    /**
     * Stores the intent only here, leaving the base class's copy empty.
     */
    @Override
    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Take over an intent set from XML so the base Preference doesn't launch it itself
        if (super.getIntent() != null) {
            mIntent = super.getIntent();
            super.setIntent(null);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        Context context = getContext();
        if (mIntent != null) {
            // A custom tab needs a data URI, so an intent without data goes straight to
            // startActivity.
            if (mIntent.getData() != null && isChromeInstalled()) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(context.getResources().getColor(R.color.theme_primary));
                builder.setShowTitle(true);
                builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_back));
                CustomTabsIntent customTabsIntent = builder.build();
                // Forces the custom tab into Chrome instead of another browser.
                customTabsIntent.intent.setPackage(PACKAGE_NAME_CHROME);
                try {
                    customTabsIntent.launchUrl((Activity)getContext(), mIntent.getData());
                } catch (ActivityNotFoundException e) {
                    context.startActivity(mIntent);
                }
            } else {
                context.startActivity(mIntent);
            }
        }
    }

    private boolean isChromeInstalled() {
        return isPackageInstalled(PACKAGE_NAME_CHROME, getContext());
    }

    /**
     * Returns true when the package manager knows the package name, false on
     * NameNotFoundException.
     */
    private static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
