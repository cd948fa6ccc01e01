package com.obterex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device and application facts, and the digests the SDK signs its requests with.
 */
public final class DeviceUtils {

  private DeviceUtils() {
  }

  /**
   * Get the application's package name.
   *
   * @param context The application's context.
   * @return The package name.
   */
  public static String getPackageName(Context context) {
    return context.getPackageName();
  }

  /**
   * Get the application's version name.
   *
   * @param context The application's context.
   * @return The version name, or null if the package is not found.
   */
  public static String getAppVersionName(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /**
   * Get the device's default user agent.
   *
   * @param context The application's context.
   * @return The user agent.
   */
  public static String getUserAgent(Context context) {
    return WebSettings.getDefaultUserAgent(context);
  }

  /**
   * Get the MD5 digest of a text.
   *
   * @param text The text, encoded as UTF-8.
   * @return The digest as 32 lower-case hex digits.
   */
  public static String md5(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
