package com.velvera.video;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velvera.video";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10002;
  public static final String VERSION_NAME = "1.0";
  public static final boolean CRASHLYTICS_ENABLED = true;
}
