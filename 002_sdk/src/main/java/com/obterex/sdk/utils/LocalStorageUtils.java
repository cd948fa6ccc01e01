package com.obterex.sdk.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This class is to wrap instantly used local data storage utilities.
 * 
 */
public final class LocalStorageUtils {

  private final static String BUNDLE_NAME = "com.obterex.funsdk";

  private final static String KEY_GUID = "guid";

  /**
   * Try to find the GUID that is currently saved locally.
   * 
   * @param macAddress The MAC address of the device, may be null.
   * @return The GUID found. It will be the current one if it is found locally, otherwise it will be
   *         generated from MAC address, or be generated from UUID.
   */
  public static String retrieveOrCreateGUID(String macAddress) {
    // Once stored, the saved GUID is always returned and macAddress is ignored. A MAC-based GUID
    // comes out the same after a wipe, but a UUID-based one differs each time.
    String guid = retrieve(KEY_GUID);

    if (guid == null) {
      if (macAddress != null) {
        guid = DeviceUtils.md5(macAddress);
      } else {
        guid = UUID.randomUUID().toString();
      }

      save(KEY_GUID, guid);
    }

    return guid;
  }

  public static void wipeGUID(Activity activity) {
    // After a wipe, the next retrieveOrCreateGUID() call creates and saves a new GUID.
    wipe(KEY_GUID);
  }

  /**
   * Every accessor here opens the preferences of the activity held by ContextUtils, which must be
   * set first. Mode 0 is MODE_PRIVATE. commit() writes synchronously and blocks the calling
   * thread.
   */
  public static void save(String keyName, String keyValue) {
    Activity activity = ContextUtils.getActivity();
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, 0);

    SharedPreferences.Editor editor = settings.edit();
    editor.putString(keyName, keyValue);
    editor.commit();
  }

  public static void save(String keyName, long keyValue) {
    Activity activity = ContextUtils.getActivity();
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, 0);

    SharedPreferences.Editor editor = settings.edit();
    editor.putLong(keyName, keyValue);
    editor.commit();
  }

  public static void save(String keyName, boolean keyValue) {
    Activity activity = ContextUtils.getActivity();
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, 0);

    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(keyName, keyValue);
    editor.commit();
  }

  public static String retrieve(String keyName) {
    return retrieve(keyName, null);
  }

  public static String retrieve(String keyName, String defaultVal) {
    Activity activity = ContextUtils.getActivity();
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, 0);

    String value = defaultVal;
    try {
      value = settings.getString(keyName, defaultVal);
    } catch (ClassCastException e) {
      e.printStackTrace();
    }

    return value;
  }

  public static long retrieveLong(String keyName, long defaultVal) {
    Activity activity = ContextUtils.getActivity();
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, 0);

    long value = defaultVal;
    try {
      value = settings.getLong(keyName, defaultVal);
    } catch (ClassCastException e) {
      e.printStackTrace();
    }

    return value;
  }

  public static boolean retrieveBoolean(String keyName, boolean defaultVal) {
    Activity activity = ContextUtils.getActivity();
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, 0);

    boolean value = defaultVal;
    try {
      value = settings.getBoolean(keyName, defaultVal);
    } catch (ClassCastException e) {
      e.printStackTrace();
    }

    return value;
  }

  public static void wipe(String keyName) {
    Activity activity = ContextUtils.getActivity();
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, 0);
    SharedPreferences.Editor editor = settings.edit();

    editor.remove(keyName);
    editor.commit();
  }
}
