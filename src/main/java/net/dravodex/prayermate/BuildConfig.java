package net.dravodex.prayermate;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.dravodex.prayermate";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 458;
  public static final String VERSION_NAME = "8.6.15.0";
}
