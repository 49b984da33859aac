package com.dalritra;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalritra";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencent";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "1.0.7";
  
  public static final boolean LOG_DEBUG=false;
  public static final boolean RELEASE=true;
}
