package com.obterex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

/**
 * This class is to wrap instantly used local data storage utilities.
 * 
 */
public final class LocalStorageUtils {

  private final static String BUNDLE_NAME = "com.obterex.funsdk";

  private final static String KEY_GUID = "guid";
  private static final String KEY_FIRST_LAUNCH_TS = "first_launch_ts";
  private static final String KEY_FIRST_LAUNCH = "first_launch";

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

  /**
   * The same GUID as {@link #retrieveOrCreateGUID(String)}, made from the Android ID when one is
   * given.
   */
  public static String retrieveOrCreateGuid(String androidId) {
    return retrieveOrCreateGUID(androidId);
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
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = settings.edit();
    editor.putString(keyName, keyValue);
    editor.commit();
  }

  public static void save(String keyName, long keyValue) {
    Activity activity = ContextUtils.getActivity();
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = settings.edit();
    editor.putLong(keyName, keyValue);
    editor.commit();
  }

  public static void save(String keyName, boolean keyValue) {
    Activity activity = ContextUtils.getActivity();
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(keyName, keyValue);
    editor.commit();
  }

  /**
   * Values that are not String, Long, Integer or Boolean are silently not stored.
   */
  public static void save(String key, Object value) {
    Activity activity = ContextUtils.getActivity();
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    if (value instanceof String) {
      editor.putString(key, (String) value);
    } else if (value instanceof Long) {
      editor.putLong(key, (Long) value);
    } else if (value instanceof Integer) {
      editor.putInt(key, (Integer) value);
    } else if (value instanceof Boolean) {
      editor.putBoolean(key, (Boolean) value);
    }
    editor.commit();
  }

  public static String retrieve(String keyName) {
    return retrieve(keyName, null);
  }

  public static String retrieve(String keyName, String defaultVal) {
    Activity activity = ContextUtils.getActivity();
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, Context.MODE_PRIVATE);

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
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, Context.MODE_PRIVATE);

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
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, Context.MODE_PRIVATE);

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
    SharedPreferences settings = activity.getSharedPreferences(BUNDLE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    editor.remove(keyName);
    editor.commit();
  }

  /**
   * The timestamp is stored in seconds, not milliseconds. The flag is written after the
   * timestamp, so an interrupted first launch records the time again next launch. Install calls
   * this on the first launch.
   */
  public static void saveFirstLaunchIfNeed() {
    if (isFirstLaunch()) {
      save(KEY_FIRST_LAUNCH_TS, System.currentTimeMillis() / 1000);
      save(KEY_FIRST_LAUNCH, false);
    }
  }

  /**
   * An absent flag means this is the first launch.
   */
  public static boolean isFirstLaunch() {
    return retrieveBoolean(KEY_FIRST_LAUNCH, true);
  }

  /**
   * Returns 0 when no first launch has been recorded.
   */
  public static long getFirstLaunchTs() {
    return retrieveLong(KEY_FIRST_LAUNCH_TS, 0);
  }

  /**
   * Stores the Java-serialized object as a Base64 string. The object must be Serializable, and
   * any failure silently drops the write.
   */
  public static void writeObject(String key, Object object) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream os = new ObjectOutputStream(baos);
      os.writeObject(object);
      byte[] objectBytes = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
      LocalStorageUtils.save(key, new String(objectBytes));
      os.close();
      baos.close();
    } catch (Exception e) {
    }
  }

  /**
   * Returns null when the key is missing, the data is corrupt, or the stored class no longer
   * deserializes.
   */
  public static Object readObject(String key) {
    try {
      String storedText = LocalStorageUtils.retrieve(key, null);
      // The Base64 flags must match those used in writeObject.
      byte[] objectBytes = Base64.decode(storedText.getBytes(), Base64.DEFAULT);
      ByteArrayInputStream bais = new ByteArrayInputStream(objectBytes);
      ObjectInputStream is = new ObjectInputStream(bais);
      Object object = is.readObject();
      is.close();
      bais.close();
      return object;
    } catch (Exception e) {
    }
    return null;

  }
}
