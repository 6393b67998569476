package com.android.jckdcs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.android.jckdcs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 114;
  public static final String VERSION_NAME = "V1.1.4";
  public static final String ROOT_URL = "https://api-host.example/api/";
  public static final String BASE_URL = " http://office-host.example:9980/";
  public static final String SAAS_URL = "http://portal-host.example/";
}
