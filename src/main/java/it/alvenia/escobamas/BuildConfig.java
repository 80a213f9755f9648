package it.alvenia.escobamas;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.alvenia.escobamas";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 302088;
  public static final String VERSION_NAME = "3.2.8";
}
