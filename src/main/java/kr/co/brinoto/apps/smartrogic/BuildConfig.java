package kr.co.brinoto.apps.smartrogic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "kr.co.brinoto.apps.smartrogic";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1045;
  public static final String VERSION_NAME = "10.4.5";
}
