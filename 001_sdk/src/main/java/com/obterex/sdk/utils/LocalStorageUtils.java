package com.obterex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Interface of saving/load data to/from local shared Preference
 */
public class LocalStorageUtils {
    private static final String PREF_NAME = "com.obterex.sdk";
    private static final String KEY_GUID = "guid";
    private static final String KEY_FIRST_LAUNCH_TS = "first_launch_ts";
    private static final String KEY_FIRST_LAUNCH = "first_launch";

    /**
     * Needs ContextUtils to hold an activity. Values that are not String, Long, Integer or Boolean
     * are silently not stored. commit writes synchronously before returning.
     */
    public static void save(String key, Object value) {
        Context context = ContextUtils.getCurrentActivity();
        final SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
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

    /**
     * If the key holds a non-string value, the ClassCastException is caught and the default is
     * returned.
     */
    public static String retrieve(String key, String defaultValue) {
        Context context = ContextUtils.getCurrentActivity();
        final SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String value = defaultValue;
        try {
            value = sp.getString(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static long retrieveLong(String key, long defaultValue) {
        Context context = ContextUtils.getCurrentActivity();
        final SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long value = defaultValue;
        try {
            value = sp.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static boolean retrieveBoolean(String key, boolean defaultValue) {
        Context context = ContextUtils.getCurrentActivity();
        final SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean value = defaultValue;
        try {
            value = sp.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static void wipe(String key) {
        Context context = ContextUtils.getCurrentActivity();
        final SharedPreferences settings = context.getSharedPreferences(
                PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Created once and then reused from storage. It is the MD5 of the Android ID when one is
     * given, so it comes out the same after storage is wiped; otherwise it is a random UUID.
     */
    public static String retrieveOrCreateGuid(String androidId) {
        String guid = retrieve(KEY_GUID, null);
        if (guid == null) {
            if (androidId != null) {
                guid = DeviceUtils.md5(androidId);
            } else {
                guid = DeviceUtils.createUuid();
            }
            save(KEY_GUID, guid);
        }

        return guid;
    }

    /**
     * The timestamp is stored in seconds, not milliseconds. The flag is written after the
     * timestamp, so an interrupted first launch records the time again next launch.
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
            byte[] sessionByteArray = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
            LocalStorageUtils.save(key, new String(sessionByteArray));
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
            String sessionStr = LocalStorageUtils.retrieve(key, null);
            // The Base64 flags must match those used in writeObject.
            byte[] sessionByteArray = Base64.decode(sessionStr.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(sessionByteArray);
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
