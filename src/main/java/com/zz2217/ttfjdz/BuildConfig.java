package com.zz2217.ttfjdz;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zz2217.ttfjdz";
  public static final String BUILD_TYPE = "release";
public static final String FLAVOR = "a3001";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "6.0";
}
