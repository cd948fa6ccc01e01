package com.obterex.sdk.utils;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexJsonRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the remote config and keeps the latest copy in a static field. Each success is saved to
 * local storage, and that copy is used when the server cannot be reached.
 */
public class ConfigUtils {
    private static JSONObject configSet;

    public interface OnLoadConfigListener {
        void onSuccess(JSONObject configSet);
        void onError(ObterexError error);
    }

    /**
     * Requires ContextUtils to hold the activity, game id and game key first. The result arrives
     * asynchronously through the listener, delivered by Volley on the main thread.
     */
    public static void loadConfig(final OnLoadConfigListener listener) {
        final Activity currentActivity = ContextUtils.getCurrentActivity();

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("game_id", ContextUtils.getGameId());
        parameters.put("game_key", ContextUtils.getGameKey());
        parameters.put("version", RuntimeConstantsUtils.getConfigVersion());
        parameters.put("environment", RuntimeConstantsUtils.getEnvironment());
        parameters.put("game_version", DeviceUtils.getGameVersionName(currentActivity));
        parameters.put("android_id", DeviceUtils.getAndroidId(currentActivity));
        parameters.put("device", "android");
        parameters.put("domain", "funsdk");

        String configEndpoint = RuntimeConstantsUtils.getConfigEndpoint();

        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(currentActivity);
        ObterexJsonRequest request = new ObterexJsonRequest(
                Request.Method.POST,
                configEndpoint,
                parameters,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int statusCode = response.getInt("status");
                    // Only status 1 counts as success. Any other value reports
                    // InvalidConfigRequestData.
                    if (statusCode == 1) {
                        ContextUtils.setExternalIp(response.getString("ip"));

                        // Config version "3.0" sends config_set as an AES-encrypted string keyed
                        // by the game key. Other versions send it as a plain JSON object.
                        if ("3.0".equals(RuntimeConstantsUtils.getConfigVersion())) {
                            String cipher = response.getString("config_set");
                            String raw = DeviceUtils.decryptAES(cipher, ContextUtils.getGameKey());
                            configSet = new JSONObject(raw);
                        }
                        else {
                            configSet = response.getJSONObject("config_set");
                        }
                        // This saved copy is what the error listener falls back to after a later
                        // network failure.
                        LocalStorageUtils.save("config_set", configSet.toString());
                        listener.onSuccess(configSet);
                    }
                    else {
                        listener.onError(ObterexError.InvalidConfigRequestData);
                    }
                }
                catch (Exception e) {
                    // A missing field, a wrong type or a failed decryption all report
                    // FailedToParseConfig.
                    listener.onError(ObterexError.FailedToParseConfig);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure, a previously saved config is used when present. A saved
                // copy that no longer parses is reported as a connection failure.
                String localConfig = LocalStorageUtils.retrieve("config_set", null);
                if (localConfig != null) {
                    try {
                        configSet = new JSONObject(localConfig);
                        listener.onSuccess(configSet);
                    }
                    catch (JSONException e) {
                        listener.onError(ObterexError.FailedToConnectToConfigServer);
                    }
                }
                else {
                    listener.onError(ObterexError.FailedToConnectToConfigServer);
                }
            }
        });
        requestQueue.add(request);
    }

    /**
     * Null until a load succeeds, either from the server or from the saved copy.
     */
    public static JSONObject getConfigSet() {
        return configSet;
    }
}
