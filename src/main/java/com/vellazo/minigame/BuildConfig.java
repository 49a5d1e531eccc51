package com.vellazo.minigame;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.vellazo.minigame";
  public static final String SDK_VERSION = "6.8.0";
}
