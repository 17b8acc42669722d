package com.minevel.ads;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.minevel.ads";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "2.0.0-beta";
  public static final String MINEVEL_AD_PATH = "/v1/sdk/ad";
  public static final String MINEVEL_NETWORK_HOST = "https://ads.example";
  public static final String MINEVEL_PREDICT_PATH = "/v1/sdk/predict";
}
