package com.briledex.speedbooster;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.briledex.speedbooster.pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "booster_pro";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
}
