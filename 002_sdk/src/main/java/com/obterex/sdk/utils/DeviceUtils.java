package com.obterex.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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
   * Get the game's version name: the application's version name.
   *
   * @param context The application's context.
   * @return The version name, or null if the package is not found.
   */
  public static String getGameVersionName(Context context) {
    return getAppVersionName(context);
  }

  /**
   * Get the game's version code.
   *
   * @param context The application's context.
   * @return The version code, or 0 if the package is not found.
   */
  public static int getGameVersionCode(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }

  /**
   * Get the device's Android ID.
   *
   * @param context The application's context.
   * @return The Android ID, or null if the device has none.
   */
  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Get the device's total memory, as /proc/meminfo tells it.
   *
   * @return The total memory in bytes, as text, or null if it cannot be read.
   */
  public static String getTotalMemory() {
    try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
      String line;
      while ((line = reader.readLine()) != null) {
        if (line.startsWith("MemTotal:")) {
          // "MemTotal:       16318480 kB"
          return String.valueOf(Long.parseLong(line.replaceAll("\\D", "")) * 1024);
        }
      }
    } catch (IOException | NumberFormatException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Get the memory available to applications.
   *
   * @param context The application's context.
   * @return The available memory in bytes, as text.
   */
  public static String getAvailableMemory(Context context) {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
    return String.valueOf(memoryInfo.availMem);
  }

  /**
   * Create a random UUID.
   *
   * @return The UUID's text.
   */
  public static String createUuid() {
    return UUID.randomUUID().toString();
  }

  /**
   * Decrypt a text that the config server encrypted with the game key: Base64 of a 16-byte IV
   * followed by AES/CBC/PKCS5Padding cipher text, keyed by the MD5 digest of the key.
   *
   * @param cipherText The Base64 text.
   * @param key        The game key.
   * @return The plain text.
   */
  public static String decryptAES(String cipherText, String key) throws GeneralSecurityException {
    byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
    byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
        new IvParameterSpec(Arrays.copyOfRange(data, 0, 16)));
    return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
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

  /**
   * Get the device's Android version.
   *
   * @return The version's name, e.g. "14".
   */
  public static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  /**
   * Get the device's name: its manufacturer and model.
   *
   * @return The name, e.g. "Google Pixel 8".
   */
  public static String getDeviceName() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }
}
