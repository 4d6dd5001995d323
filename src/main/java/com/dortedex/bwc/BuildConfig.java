package com.dortedex.bwc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dortedex.bwc";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10604;
  public static final String VERSION_NAME = "1.6.4";
  public static final boolean INCLUDE_DEV_FEATURES = false;
}
