/*
 * An Application subclass that readies the process once at launch: it records the build's version
 * code, opens a VideoVault that supplies the service keys, starts the analytics, crash, push and
 * deep-link libraries, and registers activity lifecycle callbacks. Most library setup is skipped
 * when mTestMode is true, so setTestMode and setVideoVault only take effect if called before
 * onCreate. Foreground and background changes are worked out by LifecycleCallbacks from activity
 * start and stop events. They are then passed to every ApplicationStateCallbacks that went through
 * the overridden registerActivityLifecycleCallbacks. A static copy of the application context is
 * kept for getContext.
 */
package com.velvera.videoapp.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.velvera.toolkit.tracker.BuzzFeedTracker;
import com.velvera.toolkit.util.LogUtil;
import com.velvera.videoapp.BuildConfig;
import com.velvera.videoapp.adapter.UaInstanceAdapter;
import com.velvera.videoapp.analytics.Analytics;
import com.velvera.videoapp.data.CacheCleaner;
import com.velvera.videoapp.data.VideoPlayerConfiguration;
import com.velvera.videoapp.data.preferences.VideoVault;
import com.velvera.videoapp.logging.CrashlyticsAnswerUtils;
import com.velvera.videoapp.logging.CrashlyticsDebugTree;
import com.velvera.videoapp.logging.FileLogDebugTree;
import com.velvera.videoapp.logging.UserStepLogger;
import com.velvera.videoapp.util.DeviceInfoUtils;
import com.velvera.videoapp.util.PrefUtils;
import com.velvera.videoapp.util.PushNotificationFactory;
import com.velvera.videoapp.util.PushNotificationUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.security.ProviderInstaller;
import com.instabug.library.Instabug;
import com.instabug.library.activity.InstabugAnnotationActivity;
import com.quantcast.measurement.service.QuantcastClient;
import com.squareup.leakcanary.LeakCanary;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class BuzzFeedVideoApplication extends Application {
    private final String CRASHLYTICS_KEY_BUILD_TYPE = "Build Type";
    private final String CRASHLYTICS_KEY_NETWORK_STATUS = "Network Status";
    private final String CRASHLYTICS_KEY_BOARD = "Board";

    /**
     * A copy-on-write list, so the notify loops walk a snapshot and a callback that unregisters
     * itself during a notification does not throw ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ApplicationStateCallbacks> mApplicationStateCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Stays null until onCreate runs, so getContext returns null for any caller that runs earlier.
     */
    private static Context sApplicationContext;
    private VideoVault mVideoVault;
    /**
     * Defaults to false, so a normal launch starts every library; only a setTestMode call made
     * before onCreate can skip them.
     */
    private boolean mTestMode;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first because the tracker setup and initCrashlytics read it through getContext
        // and sApplicationContext later in this method.
        sApplicationContext = getApplicationContext();

        LogUtil.setDebug(false);
        // Planted before any other setup step, so Timber messages from the steps below are already
        // captured by this tree.
        Timber.plant(new FileLogDebugTree(this));

        if (!mTestMode) {
            // Store the current version code if we're not testing
            int currentVersionCode = PrefUtils.getStoredVersionCode(this);
            // Stored codes below VERSION_CODE, including -1, are raised to VERSION_CODE. Higher
            // codes are left unchanged.
            if (currentVersionCode < BuildConfig.VERSION_CODE || currentVersionCode == -1) {
                PrefUtils.putVersionCode(this, BuildConfig.VERSION_CODE);
            }
        }

        // Initialize Vault to get keys, etc...
        if (mVideoVault == null) {
            // A vault injected through setVideoVault is kept; a new one is built only when none
            // was set.
            mVideoVault = new VideoVault();
        }
        // Each later step that reads a key, token or id calls a getter on mVideoVault, so the
        // vault has to be opened before them.
        mVideoVault.openVault(this);

        // Branch Deep Linking Library
        Branch.getAutoInstance(this);

        // Instabug
        if (!mTestMode) {
            // Instabug, Crashlytics, LeakCanary, Urban Airship, Quantcast and Google Analytics are
            // skipped in test mode, while Branch, the security provider, Facebook and Adjust still
            // start.
            initializeInstabug();
        }

        // Fabric
        if (!mTestMode) {
            initCrashlytics();
        }

        // Memory Leak Detection
        if (!mTestMode) {
            LeakCanary.install(this);
        }

        // Initialize UrbanAirship and Quantcast
        if (!mTestMode) {
            initializeUrbanAirship();
            initializeQuantcast();
        }

        // Runs in test mode too; the install is asynchronous, so onCreate carries on without
        // waiting for it.
        ensureGoogleSecurityProviderUpToDate();

        // Lifecycle Callbacks
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        // Each registration passes through the override below, so any callback that is also an
        // ApplicationStateCallbacks joins the foreground/background list; LifecycleCallbacks
        // itself is not one, so it only drives the notifications.
        registerActivityLifecycleCallbacks(new Analytics.DustBusterApplicationStateCallback());
        registerActivityLifecycleCallbacks(new VideoPlayerConfiguration.LifecycleListener());
        registerActivityLifecycleCallbacks(new CacheCleaner());
        registerActivityLifecycleCallbacks(new UserStepLogger.LogActivityCallbacks());

        BuzzFeedTracker.setDebug(false);
        if (!mTestMode) {
            // Google Analytics
            String gaTrackingId = mVideoVault.getGoogleAnalyticsAccountId();
            // Uses the Google Analytics id from the vault and the static context stored at the
            // start of onCreate.
            BuzzFeedTracker.onApplicationCreate(getContext(), gaTrackingId,
                    null, null, null, null, false, null);
        }

        initFacebookSDK();
        initAdjustTracking();
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        // The framework registration happens first, so every callback still gets activity events;
        // the extra list only adds the app-level foreground/background events.
        super.registerActivityLifecycleCallbacks(callback);
        if (callback instanceof ApplicationStateCallbacks) {
            mApplicationStateCallbacks.add((ApplicationStateCallbacks) callback);
        }
    }

    private void notifyApplicationEnterForeground() {
        Timber.d("Application is entering foreground.");
        // Callbacks run in the order they were registered.
        for (ApplicationStateCallbacks callbacks : mApplicationStateCallbacks) {
            callbacks.onApplicationEnterForeground();
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
        if (callback instanceof ApplicationStateCallbacks) {
            // A callback that was never added leaves the list unchanged.
            mApplicationStateCallbacks.remove(callback);
        }
    }

    private void notifyApplicationEnterBackground() {
        Timber.d("Application is entering background.");
        for (ApplicationStateCallbacks callbacks : mApplicationStateCallbacks) {
            callbacks.onApplicationEnterBackground();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        }
        catch (RuntimeException multiDexException) {
            boolean isUnderUnitTest = false;

            try {
                // When Robolectric is absent, forName throws ClassNotFoundException and the flag
                // stays false, so the MultiDex exception is rethrown.
                Class<?> robolectric = Class.forName("org.robolectric.Robolectric");
                isUnderUnitTest = robolectric != null;
            }
            catch (ClassNotFoundException classNotFound) {
            }

            if (!isUnderUnitTest) {
                throw multiDexException;
            }
        }
    }

    void setVideoVault(VideoVault videoVault) {
        mVideoVault = videoVault;
    }

    private void initializeInstabug() {
        String key = mVideoVault.getInstabugLiveKey();

        // The invocation event is set to none, so Instabug does not open the report screen on any
        // user gesture; only its crash tracking is switched on.
        Instabug.initialize(this, key).setAnnotationActivityClass(InstabugAnnotationActivity.class)
                .setInvocationEvent(Instabug.IBGInvocationEvent.IBGInvocationEventNone).setDebugEnabled(false)
                .setIsTrackingCrashes(true).setIsTrackingUserSteps(false).setEnableOverflowMenuItem(false)
                .setShowIntroDialog(false);

        // The user data text reads, for example, "Board : <Build.BOARD>" on one line and "Build
        // Type : release" on the next, each ending with a newline.
        StringBuilder builder = new StringBuilder();
        builder.append("Board : ").append(Build.BOARD).append("\n");
        builder.append("Build Type : ").append("release").append("\n");
        Instabug.getInstance().setUserData(builder.toString());
    }

    private void initializeQuantcast() {
        QuantcastClient.startQuantcast(this, mVideoVault.getQuantcastApiKey(), null, null);
        QuantcastClient.enableLogging(false);
    }

    private void enabledStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }

    protected void setTestMode(boolean isTestMode) {
        mTestMode = isTestMode;
    }

    private void initCrashlytics() {
        // Fabric.with has to run before the Crashlytics.setString calls below so those keys are
        // attached to reports.
        Fabric.with(this, new Crashlytics());
        Crashlytics.setString(CRASHLYTICS_KEY_BUILD_TYPE, "release");
        Crashlytics.setString(CRASHLYTICS_KEY_NETWORK_STATUS,
                DeviceInfoUtils.getConnectionTypeDisplay(sApplicationContext));
        Crashlytics.setString(CRASHLYTICS_KEY_BOARD, Build.BOARD);
        // After this, Timber messages go to both planted trees: the file log tree and the
        // Crashlytics tree.
        Timber.plant(new CrashlyticsDebugTree());
        CrashlyticsAnswerUtils.reportAdaptivePlaybackInfo();

        // The existing default handler is wrapped, not replaced. The network status is read again
        // when the crash happens, so the report shows the connection at crash time rather than at
        // launch, and then the original handler still runs. When no default handler exists, no
        // wrapper is installed.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler != null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Crashlytics.setString(CRASHLYTICS_KEY_NETWORK_STATUS,
                            DeviceInfoUtils.getConnectionTypeDisplay(sApplicationContext));
                    handler.uncaughtException(thread, ex);
                }
            });
        }
    }

    public void initializeUrbanAirship() {
        AirshipConfigOptions options = new AirshipConfigOptions();
        options.gcmSender = mVideoVault.getUAGCMSender();

        // Production mode is on unless the Urban Airship development preference is enabled.
        options.inProduction = !PrefUtils.isUrbanAirshipDevelopmentEnabled(this);
        String uAInstanceString = PrefUtils.getUrbanAirshipInstance(this);

        // The stored instance string picks the key set: DEVELOPMENT, QA and STAGE use their own
        // keys, and any other value falls to the default branch with the production keys.
        UaInstanceAdapter.UaInstance uaInstance = UaInstanceAdapter.instanceFromString(uAInstanceString);

        switch (uaInstance) {
            case DEVELOPMENT:
                // Each branch writes the same key and secret into both the development and
                // production slots, so the chosen instance's keys are used whichever way
                // inProduction is set.
                options.developmentAppKey = mVideoVault.getRawUaDevelopmentAppKey();
                options.developmentAppSecret = mVideoVault.getRawUaDevelopmentAppSecret();
                options.productionAppKey = mVideoVault.getRawUaDevelopmentAppKey();
                options.productionAppSecret = mVideoVault.getRawUaDevelopmentAppSecret();
                options.inProduction = !PrefUtils.isUrbanAirshipDevelopmentEnabled(this);
                break;

            case QA:
                options.developmentAppKey = mVideoVault.getRawUaQaAppKey();
                options.developmentAppSecret = mVideoVault.getRawUaQaAppSecret();
                options.productionAppKey = mVideoVault.getRawUaQaAppKey();
                options.productionAppSecret = mVideoVault.getRawUaQaAppSecret();
                options.inProduction = !PrefUtils.isUrbanAirshipDevelopmentEnabled(this);
                break;

            case STAGE:
                options.developmentAppKey = mVideoVault.getRawUaStageAppKey();
                options.developmentAppSecret = mVideoVault.getRawUaStageAppSecret();
                options.productionAppKey = mVideoVault.getRawUaStageAppKey();
                options.productionAppSecret = mVideoVault.getRawUaStageAppSecret();
                options.inProduction = !PrefUtils.isUrbanAirshipDevelopmentEnabled(this);
                break;

            default:
                options.developmentAppKey = mVideoVault.getRawUaProductionAppKey();
                options.developmentAppSecret = mVideoVault.getRawUaProductionAppSecret();
                options.productionAppKey = mVideoVault.getRawUaProductionAppKey();
                options.productionAppSecret = mVideoVault.getRawUaProductionAppSecret();
                options.inProduction = !PrefUtils.isUrbanAirshipDevelopmentEnabled(this);
                break;
        }

        // The callback runs once the Airship SDK is ready; only then are the notification factory,
        // the channel id log, the disabled user notifications and the locale, bucket and beta tags
        // applied.
        UAirship.takeOff(this, options, new UAirship.OnReadyCallback() {

            @Override
            public void onAirshipReady(UAirship airship) {
                PushNotificationFactory nf = new PushNotificationFactory(BuzzFeedVideoApplication.this);
                UAirship.shared().getPushManager().setNotificationFactory(nf);
                String channelId = UAirship.shared().getPushManager().getChannelId();
                Timber.i("Verified Application Channel ID: " + channelId);
                UAirship.shared().getPushManager().setUserNotificationsEnabled(false);

                boolean isBetaBuild = false;

                PushNotificationUtils.addLocaleTag();
                PushNotificationUtils.addRandomBucket();
                PushNotificationUtils.setPublicBeta(isBetaBuild);
            }
        });
    }

    private void ensureGoogleSecurityProviderUpToDate() {
        try {
            // Success and failure of the asynchronous install are only logged. The catch handles
            // exceptions thrown while the install is being started, so a provider problem does not
            // stop onCreate.
            ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    Timber.d("New security provider installed.");
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent intent) {
                    Timber.e("New security provider install failed.");
                }
            });
        }
        catch (Exception ex) {
            Timber.e("Unknown issue trying to install a new security provider.", ex);
        }
    }

    private void initFacebookSDK() {
        // The application id is set before sdkInitialize so the SDK starts with the id from the
        // vault.
        FacebookSdk.setApplicationId(mVideoVault.getFacebookAppId());
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Ties Facebook app-event sessions to each activity's resume and pause.
        BuzzFeedVideoApplication.this.registerActivityLifecycleCallbacks(new AbstractActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                AppEventsLogger.activateApp(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AppEventsLogger.deactivateApp(activity);
            }
        });
    }

    private void initAdjustTracking() {
        String appToken = mVideoVault.getAdjustToken();
        // The environment is fixed to production here.
        String environment = "production";

        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        Adjust.onCreate(config);

        // Resume and pause are passed on to Adjust for every activity, so its sessions follow the
        // activity lifecycle.
        registerActivityLifecycleCallbacks(new AbstractActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }
        });
    }

    public static Context getContext() {
        return sApplicationContext;
    }

    /**
     * Tracks the most recently started activity; a null reference means the app is in the
     * background. For example, when A opens B, B's start replaces the reference before A stops, so
     * A's stop does nothing; pressing Home stops B while it is still referenced, which clears the
     * reference and sends the background event.
     */
    private class LifecycleCallbacks extends AbstractActivityLifecycleCallbacks {
        protected WeakReference<Activity> mWeakActivityRef;

        @Override
        public void onActivityStarted(Activity activity) {
            if (mWeakActivityRef == null) {
                // Only a start that comes while no activity is tracked counts as entering the
                // foreground.
                BuzzFeedVideoApplication.this.notifyApplicationEnterForeground();
            }

            mWeakActivityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Keeps the reference on the resumed activity in case another activity was started
            // after it.
            if (mWeakActivityRef != null && mWeakActivityRef.get() != activity) {
                mWeakActivityRef = new WeakReference<Activity>(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A stop caused by a configuration change such as rotation keeps the reference. The
            // new activity's start then finds it non-null, so neither a background nor a
            // foreground event is sent.
            if (mWeakActivityRef != null && mWeakActivityRef.get() == activity
                    && !activity.isChangingConfigurations()) {
                mWeakActivityRef = null;
                BuzzFeedVideoApplication.this.notifyApplicationEnterBackground();
            }
        }
    }
}
