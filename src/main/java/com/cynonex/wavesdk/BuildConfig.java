package com.cynonex.wavesdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cynonex.wavesdk";
  public static final String BUILD_TYPE = "release";
  public static final boolean CAN_SHARE_WHITEBOARD = true;
  public static final boolean WEB_DEBUG = true;
  public static final boolean REPORT_CRASH = true;
}
