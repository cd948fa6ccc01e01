/*
 * Fetches the game's configuration set from the config server and keeps the last one loaded in
 * static fields. loadConfig() posts the game id, key, environment, device and app details taken
 * from RuntimeConstants and DeviceUtils. On a successful answer it parses config_set, caches it in
 * local storage when its version_code is newer, and hands it to the listener. When the request
 * fails or the answer is not a JSON object, the cached set is used instead. Errors reach the
 * listener when the status is not 1, when parsing fails, or when no usable cached set exists after
 * a failed request.
 */
package com.obterex.sdk.utils;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.internal.RuntimeConstants;
import com.obterex.sdk.internal.Validator;
import com.obterex.sdk.listeners.OnLoadConfigListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is the one to handle platform's configuration.
 * 
 */
public final class ConfigUtils {

  private static final String LOG_TAG = ConfigUtils.class.getSimpleName();

  private static final String CONFIG_DEVICE = "android";
  private static final String CONFIG_DOMAIN = "funsdk";

  private static final int STATUS_SUCCESS = 1;

  private static final String KEY_STATUS = "status";
  private static final String KEY_CONFIG_SET = "config_set";
  private static final String KEY_VERSION_CODE = "version_code";
  private static final String KEY_IP = "ip";

  /**
   * Config version whose answer carries config_set as an AES string keyed by the game key.
   */
  private static final String ENCRYPTED_CONFIG_VERSION = "3.0";

  /**
   * The last set loaded from the server or the cache, with its version_code; null and 0 before any
   * load, read through the getters below.
   */
  private static JSONObject configSet;
  private static long versionCode;

  /**
   * You can call this method to load the configuration from the server. If failed, it will try to
   * find local cache. If it failed either, the listener's onError() will be called.
   * 
   * @param onLoadConfigListener An OnLoadConfigListener object to handle events.
   */
  public static void loadConfig(final OnLoadConfigListener onLoadConfigListener) {
    Log.i(LOG_TAG, "{ConfigUtils.loadConfig()}");

    Validator.notNull(onLoadConfigListener, "onLoadConfigListener");

    RequestParams rp = new RequestParams();

    // The environment is sent twice, as level and as environment. game_version and android_id both
    // come from the activity held by ContextUtils.
    rp.put("version", RuntimeConstants.getConfigVersion());
    rp.put("game_id", RuntimeConstants.getGameId());
    rp.put("game_key", RuntimeConstants.getGameKey());
    rp.put("level", RuntimeConstants.getEnviron());
    rp.put("device", CONFIG_DEVICE);
    rp.put("domain", CONFIG_DOMAIN);
    rp.put("environment", RuntimeConstants.getEnviron());
    rp.put("game_version", DeviceUtils.getGameVersionName(ContextUtils.getActivity()));
    rp.put("android_id", DeviceUtils.getAndroidId(ContextUtils.getActivity()));

    AsyncHttpClient client = new AsyncHttpClient();
    // The post is asynchronous, so loadConfig() returns before any listener method is called.
    client.post(RuntimeConstants.getConfigUri(), rp, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
          // getInt throws JSONException when status is missing, which the catch below turns into
          // FailedToParseConfig. Any status other than 1 gives InvalidConfigRequestData without
          // trying the cache.
          if (response.getInt(KEY_STATUS) == STATUS_SUCCESS) {
            Log.i(LOG_TAG, "{ConfigUtils.loadConfig()} --> Use remote configuration set.");

            if (response.has(KEY_IP)) {
              ContextUtils.setExternalIp(response.getString(KEY_IP));
            }
            // The choice depends on the configured version, not on the response. Only "3.0" treats
            // config_set as a string to decrypt; every other version expects a nested JSON object.
            if (ENCRYPTED_CONFIG_VERSION.equals(RuntimeConstants.getConfigVersion())) {
              configSet = new JSONObject(DeviceUtils.decryptAES(
                  response.getString(KEY_CONFIG_SET), RuntimeConstants.getGameKey()));
            } else {
              configSet = response.getJSONObject(KEY_CONFIG_SET);
            }
            versionCode = configSet.getLong(KEY_VERSION_CODE);

            /*
             * Use the remote configuration and cache them locally if newer.
             */
            long oldVersionCode = LocalStorageUtils.retrieveLong(KEY_VERSION_CODE, 0L);

            // Only a strictly newer version is cached. With 5 stored, a remote 7 replaces the
            // cache, while a remote 5 or 3 leaves it; the remote set is still used and passed to
            // the listener. With nothing stored, the default 0 lets any positive version in.
            if (oldVersionCode < versionCode) {
              LocalStorageUtils.save(KEY_CONFIG_SET, configSet.toString());
              LocalStorageUtils.save(KEY_VERSION_CODE, versionCode);
            }

            onLoadConfigListener.onSuccess(configSet);
          } else {
            onLoadConfigListener.onError(ObterexError.InvalidConfigRequestData);
          }
        } catch (Exception e) {
          e.printStackTrace();

          onLoadConfigListener.onError(ObterexError.FailedToParseConfig);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable,
          JSONObject errorResponse) {
        try {
          Log.i(LOG_TAG, "{ConfigUtils.loadConfig()} --> Use local configuration set.");

          /*
           * Use the local cached configuration set.
           */
          String localConfigJsonString = LocalStorageUtils.retrieve(KEY_CONFIG_SET);
          if (localConfigJsonString != null) {
            // The cached set replaces the static fields just as a remote one does, so
            // getConfigSet() afterwards returns it.
            configSet = new JSONObject(LocalStorageUtils.retrieve(KEY_CONFIG_SET));
            versionCode = configSet.getLong(KEY_VERSION_CODE);

            onLoadConfigListener.onSuccess(configSet);
          } else {
            onLoadConfigListener.onError(ObterexError.FailedToConnectToConfigServer);
          }
        } catch (JSONException e) {
          // Cached text that is not valid JSON, or that lacks version_code, ends with the same
          // error as having no cache.
          onLoadConfigListener.onError(ObterexError.FailedToConnectToConfigServer);
        }
      }

      // An answer that is not a JSON object (a proxy's page, plain text, an array) takes the
      // cached set as a failure does.
      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        onFailure(statusCode, headers, new JSONException("Not a JSON object"), (JSONObject) null);
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        onFailure(statusCode, headers, new JSONException("Not a JSON object"), (JSONObject) null);
      }

      // Error bodies that are arrays or plain text are dropped and routed to the JSONObject
      // failure path, so every failure falls back to the cache the same way.
      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable,
          JSONArray errorResponse) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString,
          Throwable throwable) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
      }
    });
  }

  /**
   * These return the values from the last load, which may have come from the cache rather than the
   * server.
   */
  public static JSONObject getConfigSet() {
    return configSet;
  }

  public static long getConfigVersionCode() {
    return versionCode;
  }
}
