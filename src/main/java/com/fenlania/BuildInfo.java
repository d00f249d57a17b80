/*
 * Compile-time constants for a release build: application id, build type, version name and code,
 * debug flag and extra info.
 */
package com.fenlania;

public final class BuildInfo {

  public static final String APPLICATION_ID = "com.fenlania";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.13";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = -1;

  public static final String extraInfo = "";
}
