package com.renravia.liveplayersdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renravia.liveplayersdk";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.renravia.liveplayersdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.21";
}
