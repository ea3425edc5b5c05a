package com.tordetec.MBAAMeeting;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tordetec.MBAAMeeting";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appLive";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "3.0";
}
