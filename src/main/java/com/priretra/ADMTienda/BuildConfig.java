package com.priretra.ADMTienda;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.priretra.ADMTienda";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2100000005;
  public static final String VERSION_NAME = "2.10.0";
}
