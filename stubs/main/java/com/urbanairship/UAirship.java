// Stand-in for Urban Airship's UAirship (a push service, not served): takeOff builds the
// PushManager over the app's SharedPreferences and reports ready at once. No push server is
// contacted.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static UAirship sShared;

    private final Application mApplication;
    private final PushManager mPushManager;

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private UAirship(Application application) {
        mApplication = application;
        mPushManager = new PushManager(application);
    }

    public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
        sShared = new UAirship(application);
        if (callback != null) {
            callback.onAirshipReady(sShared);
        }
    }

    /**
     * The instance made by takeOff; throws before takeOff as the service does.
     */
    public static UAirship shared() {
        if (sShared == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sShared;
    }

    public static Context getApplicationContext() {
        return shared().mApplication;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }
}
