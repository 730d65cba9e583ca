package com.cynonex.wave;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cynonex.ucm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baseOnline";
  public static final String FLAVOR_environment = "online";
  public static final String FLAVOR_channel = "base";
  public static final String client_id = "YOUR_CLIENT_ID";
  public static final String client_secret = "YOUR_CLIENT_SECRET";
  public static final boolean WEB_DEBUG = true;
  public static final boolean REPORT_CRASH = true;
  public static final boolean CAN_SHARE_WHITEBOARD = true;
  public static final boolean enablePush = true;
  public static final int VERSION_CODE = 297;
  public static final String VERSION_NAME = "1.0.27.9";
}
