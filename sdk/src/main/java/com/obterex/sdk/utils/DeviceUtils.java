package com.obterex.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device and application facts, and the digests the SDK signs its requests with.
 */
public final class DeviceUtils {

  private static final String HMAC_SHA256 = "HmacSHA256";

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
   * Get the language of a locale.
   *
   * @param locale The locale.
   * @return The language code, e.g. "en".
   */
  public static String getLanguage(Locale locale) {
    return locale.getLanguage();
  }

  /**
   * Get the device's IMEI.
   *
   * @param context The application's context.
   * @return The IMEI, or null if the device has none or the app may not read it.
   */
  public static String getDeviceId(Context context) {
    try {
      return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    } catch (SecurityException e) {
      return null;
    }
  }

  /**
   * Get the Android ID of the device, through the current activity.
   *
   * @return The Android ID, or null if the device has none.
   */
  public static String getAndroidId() {
    return getAndroidId(ContextUtils.getActivity());
  }

  /**
   * Get the device's Wi-Fi MAC address.
   *
   * @param context The application's context.
   * @return The MAC address, or null if it is not known.
   */
  public static String getMacAddress(Context context) {
    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    return wifiManager.getConnectionInfo() == null ? null : wifiManager.getConnectionInfo().getMacAddress();
  }

  /**
   * Encrypt a text with DES (ECB, PKCS5 padding), keyed by the first 8 bytes of the key.
   *
   * @param text The text, encoded as UTF-8.
   * @param key  The key, at least 8 bytes as UTF-8.
   * @return The cipher text as lower-case hex.
   */
  public static String des(String text, String key) {
    try {
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE,
          new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
      return String.format("%x", new BigInteger(1, cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Sign a text with HMAC-SHA256: the MAC's hex digits (no leading zeros), Base64-encoded.
   *
   * @param text The text to sign.
   * @param key  The key.
   * @return The signature.
   */
  public static String encryptHmacSha256(String text, String key)
      throws NoSuchAlgorithmException, InvalidKeyException {
    Mac hmacSha256 = Mac.getInstance(HMAC_SHA256);
    SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), HMAC_SHA256);
    hmacSha256.init(secretKeySpec);

    byte[] cipheredBytes = hmacSha256.doFinal(text.getBytes());
    String cipherStr = String.format("%x", new BigInteger(1, cipheredBytes));

    return Base64.encodeToString(cipherStr.getBytes(), Base64.NO_WRAP);
  }

  /**
   * Get the device's name: its manufacturer and model.
   *
   * @return The name, e.g. "Acme Phone 2".
   */
  public static String getDeviceName() {
    return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
  }

  /**
   * Get the operating system's name.
   *
   * @return "android".
   */
  public static String getOsName() {
    return "android";
  }

  /**
   * Get the operating system's version.
   *
   * @return The release, e.g. "9".
   */
  public static String getOsVersion() {
    return android.os.Build.VERSION.RELEASE;
  }
}
