/*
 * Holds process-wide SDK settings in static fields: the game id and key, the passport and config
 * endpoints with their versions, the environment and a debug flag. update() sets the id and key,
 * and overrides only those settings whose keys appear in the Bundle. toExtras() turns the older
 * string map into such a Bundle, and reset() puts the fields back to their defaults. Other SDK
 * classes read the values through the getters, as ConfigUtils does when it builds its request.
 */
package com.obterex.sdk.internal;

import android.os.Bundle;

import java.util.Map;

/**
 * This class is to keep some run-time values, which can be changed through alternative settings.
 * 
 */
public final class RuntimeConstants {

  private static final String LOG_TAG = RuntimeConstants.class.getSimpleName();

  /**
   * Defaults used until update() overrides them, and restored by reset().
   */
  private static final String DEFAULT_PASSPORT_CLIENT_API_URI =
      "https://passport.sdk.example/client_api.php";
  private static final String DEFAULT_PASSPORT_SERVER_API_URI =
      "https://passport.sdk.example/server_api.php";
  private static final String DEFAULT_PASSPORT_VERSION = "3";
  private static final String DEFAULT_CONFIG_URI = "https://config.sdk.example/api/config";
  private static final String DEFAULT_CONFIG_VERSION = "2.0";
  private static final String DEFAULT_ENVIRON = "production";

  /**
   * Bundle keys that update() reads; each key selects the one field it overrides.
   */
  private static final String PASSPORT_CLIENT_API_URI = "passport_client_api_uri";
  private static final String PASSPORT_SERVER_API_URI = "passport_server_api_uri";
  private static final String PASSPORT_VERSION = "passport_version";
  private static final String CONFIG_URI = "config_uri";
  private static final String CONFIG_VERSION = "config_version";
  private static final String ENVIRON = "environ";
  private static final String LOG_LEVEL = "log_level";
  private static final String DEBUG = "debug";

  /**
   * The keys of the older settings map, each beside the Bundle key it stands for.
   */
  private static final String[][] SETTINGS_KEYS = {
      {"passport_client_api_endpoint", PASSPORT_CLIENT_API_URI},
      {"passport_server_api_endpoint", PASSPORT_SERVER_API_URI},
      {"passport_version", PASSPORT_VERSION},
      {"config_endpoint", CONFIG_URI},
      {"config_version", CONFIG_VERSION},
      {"environment", ENVIRON}};

  /**
   * Null until update() runs, and set back to null by reset().
   */
  private static String gameId;
  private static String gameKey;
  private static String passportClientApiUri = DEFAULT_PASSPORT_CLIENT_API_URI;
  private static String passportServerApiUri = DEFAULT_PASSPORT_SERVER_API_URI;
  private static String passportApiVersion = DEFAULT_PASSPORT_VERSION;
  private static String configUri = DEFAULT_CONFIG_URI;
  private static String configVersion = DEFAULT_CONFIG_VERSION;
  private static String environ = DEFAULT_ENVIRON;
  private static boolean debug = false;

  /**
   * This method is to update the run-time values.
   * 
   * @param gameId The game id.
   * @param gameKey The game key.
   * @param params A Bundle parameter which contains personalized values.
   */
  public static synchronized void update(String gameId, String gameKey, Bundle params) {
    Log.i(LOG_TAG, "{RuntimeConstants.update()}");

    Validator.notNull(gameId, "gameId");
    Validator.notNull(gameKey, "gameKey");

    // The id and key are replaced on every call, while the settings below change only when their
    // key is present.
    RuntimeConstants.gameId = gameId;
    RuntimeConstants.gameKey = gameKey;

    // Keys absent from params keep the value the field already holds, which after an earlier
    // update may not be the default; a null Bundle changes only the id and key.
    if (params != null) {
      if (params.containsKey(PASSPORT_CLIENT_API_URI)) {
        // containsKey is true even for a key mapped to null, so the value itself goes through
        // Validator.notNull before it is read.
        Validator.notNull(params.get(PASSPORT_CLIENT_API_URI), PASSPORT_CLIENT_API_URI);

        passportClientApiUri = params.getString(PASSPORT_CLIENT_API_URI);
      }

      if (params.containsKey(PASSPORT_SERVER_API_URI)) {
        Validator.notNull(params.get(PASSPORT_SERVER_API_URI), PASSPORT_SERVER_API_URI);

        passportServerApiUri = params.getString(PASSPORT_SERVER_API_URI);
      }

      if (params.containsKey(PASSPORT_VERSION)) {
        Validator.notNull(params.get(PASSPORT_VERSION), PASSPORT_VERSION);

        passportApiVersion = params.getString(PASSPORT_VERSION);
      }

      if (params.containsKey(CONFIG_URI)) {
        Validator.notNull(params.get(CONFIG_URI), CONFIG_URI);

        configUri = params.getString(CONFIG_URI);
      }

      if (params.containsKey(CONFIG_VERSION)) {
        Validator.notNull(params.get(CONFIG_VERSION), CONFIG_VERSION);

        configVersion = params.getString(CONFIG_VERSION);
      }

      if (params.containsKey(ENVIRON)) {
        Validator.notNull(params.get(ENVIRON), ENVIRON);

        environ = params.getString(ENVIRON);
      }

      if (params.containsKey(LOG_LEVEL)) {
        Validator.notNull(params.get(LOG_LEVEL), LOG_LEVEL);

        // Log.setLogLevel clamps the value into VERBOSE..ASSERT, so 9 becomes 7 and 0 becomes 2.
        // The level is kept by Log, not by this class.
        Log.setLogLevel(params.getInt(LOG_LEVEL));
      }

      if (params.containsKey(DEBUG)) {
        Validator.notNull(params.get(DEBUG), DEBUG);

        debug = params.getBoolean(DEBUG);
      }
    }
  }

  /**
   * Turn the older settings map ("environment", "config_endpoint", ...) into the Bundle that
   * {@link #update(String, String, Bundle)} reads. Keys it does not know are passed on as they are.
   *
   * @param settings The settings, may be null.
   * @return The Bundle, empty for null settings.
   */
  public static Bundle toExtras(Map<String, String> settings) {
    // Each entry's key is matched against the first column of SETTINGS_KEYS and replaced by the
    // second on a match. For example, "environment" -> "staging" becomes "environ" -> "staging",
    // while "log_level" is copied unchanged. Every value is stored with putString.
    Bundle extras = new Bundle();
    if (settings != null) {
      for (Map.Entry<String, String> setting : settings.entrySet()) {
        String key = setting.getKey();
        for (String[] keys : SETTINGS_KEYS) {
          if (keys[0].equals(key)) {
            key = keys[1];
          }
        }
        extras.putString(key, setting.getValue());
      }
    }
    return extras;
  }

  /**
   * If you want to reset the value, you can call this method.
   */
  public static synchronized void reset() {
    Log.i(LOG_TAG, "{RuntimeConstants.reset()}");

    // Restores every setting field to its default and clears the id and key. The log level that
    // update() may have set is kept by Log and stays as it is.
    gameId = null;
    gameKey = null;
    passportClientApiUri = DEFAULT_PASSPORT_CLIENT_API_URI;
    passportServerApiUri = DEFAULT_PASSPORT_SERVER_API_URI;
    passportApiVersion = DEFAULT_PASSPORT_VERSION;
    configUri = DEFAULT_CONFIG_URI;
    environ = DEFAULT_ENVIRON;
    configVersion = DEFAULT_CONFIG_VERSION;
    debug = false;
  }

  /**
   * The getters read the static fields without taking the class lock that update() and reset()
   * hold. They return null for the id and key before update() runs.
   */
  public static String getGameId() {
    return gameId;
  }

  public static String getGameKey() {
    return gameKey;
  }

  public static String getPassportClientApiUri() {
    // The version is appended as a query parameter on each call, so with the default version the
    // result is the stored URI followed by "?ver=3". getPassportServerApiUri() returns its URI
    // unchanged.
    return passportClientApiUri + "?ver=" + passportApiVersion;
  }

  public static String getPassportServerApiUri() {
    return passportServerApiUri;
  }

  public static String getPassportApiVersion() {
    return passportApiVersion;
  }

  public static String getConfigUri() {
    return configUri;
  }

  public static String getEnviron() {
    return environ;
  }

  public static String getConfigVersion() {
    return configVersion;
  }

  public static boolean isDebug() {
    return debug;
  }
}
