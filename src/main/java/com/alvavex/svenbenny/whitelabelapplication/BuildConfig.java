package com.alvavex.svenbenny.whitelabelapplication;

public final class BuildConfig {
  public static final boolean AMAZON_ENABLED = false;
  public static final String APPLICATION_ID = "com.defitimez.com";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "google";
  public static final boolean IS_SINGLE_PRODUCT_APP = false;
  public static final String MANIFEST_GIT_SHA = "37337c1";
  public static final boolean PLOT_PROJECTS_ENABLED = false;
  public static final String SVENBENNY_VERSION = "9.0.0";
  public static final int VERSION_CODE = 18180;
  public static final String VERSION_NAME = "1";
}
