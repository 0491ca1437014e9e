package br.com.brirerix.c4m.android.nfcprovisioning;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "br.com.brirerix.c4m.android.nfcprovisioning";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.0.3";
  public static final int VERSION_CODE = 300003;
}
