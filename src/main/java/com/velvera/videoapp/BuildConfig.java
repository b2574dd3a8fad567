package com.velvera.videoapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velvera.video";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10110;
  public static final String VERSION_NAME = "1.1.10";
  public static final String FEEDBACK_EMAIL = "feedback@app.example";
  public static final boolean ENABLE_CRASHLYTICS = true;
  public static final boolean ENABLE_COMSCORE = true;
  public static final boolean ENABLE_QUANTCAST = true;
  public static final boolean ENABLE_FB_ADINSTALL_TRACKING = true;
  public static final boolean ENABLE_DEVELOPER_SETTINGS = false;
  public static final int BETA = 1;
  public static final int ALPHA = 2;
  public static final int DEV = 4;
  public static final int QA = 3;
  public static final int PRODUCTION = 0;
  public static final String DUSTBUSTER_ENVIRONMENT = "production";
  public static final boolean DUSTBUSTER_PRODUCTION = true;
  public static final int BUILD_ENUM = 0;
  public static final int URBAN_AIRSHIP_ENVIRONMENT = 0;
  public static final int GOOGLE_ANALYTICS_ENVIRONMENT = 0;
  public static final boolean ADJUST_PRODUCTION = true;
  public static final boolean INSTABUG_USE_LIVE_KEY = true;
  public static final boolean INSTABUG_ENABLE_CRASH_REPORTING = true;
  public static final boolean INSTABUG_ENABLE_FEEDBACK = false;
}
