package com.ixritec.common;

public final class BuildConfig {

  public static final String APPLICATION_ID = "com.example.rewards";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lol";
  public static final int VERSION_CODE = 61;
  public static final String VERSION_NAME = "1.0.61";

  public static final boolean DEBUG = false;
  public static final String APP_PATH = "lol";
  public static final String API_HOST = "https://api.rewardsapp.example";
  public static final String WITHDRAWAL_URL = "";
  public static final String GOOGLE_API_CLIENT_ID = "YOUR_GOOGLE_API_CLIENT_ID";

  public static final String youtubeDemoApiKey = "";
  public static final String youtubeProdApiKey = "";
  public static final String youtubeRequest = "";
  public static final Boolean showYoutubeLiveVideo = false;
}
