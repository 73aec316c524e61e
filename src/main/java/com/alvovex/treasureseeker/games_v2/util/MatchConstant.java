/*
 * Shared string keys, folder names, image URL parts and match result codes for the image-matching
 * feature.
 */
package com.alvovex.treasureseeker.games_v2.util;

public final class MatchConstant
{

  public static final String STR_APP_APK = "apk";
  public static final String STR_APP_FOLDER_NAME = "vendorapp";
  public static final String STR_APP_MATCH_FOLDER_NAME = "easyar";
  
  public static final String STR_PLEACE_URL = "pleaceUrl";
  public static final String STR_IMAGE_URI = "imageUrl";
  public static final String STR_IMAGE_LOCAL = "imageLocal";
  public static final String STR_GAME_TYPE = "gameType";
  
  /**
   * PIC_URI is PIC_URI_SUB_SUFFIX with a trailing slash added.
   */
  public static final String STR_IMAGE_SUFFIX = ".jpg";
  public static final String PIC_URI_SUB_SUFFIX = "http://activitypic.example";
  public static final String PIC_URI = "http://activitypic.example/";
  
  /**
   * The timeout and success codes are distinct values, so they can be told apart.
   */
  public static final int MATCH_IMAGE_TIMEOUT = 2;
  public static final int MATCH_IMAGE_SUCCESS = 1;
  /**
   * Evaluates to 10000.
   */
  public static final int TIME_OF_MATCH_IMAGE_TIMEOUT = 10 * 1000;
  
}
