/*
 * Fetches the push token for the configured sender id on the IntentService worker thread. Unless
 * local storage says the token was already uploaded, it posts a signed device record to the push
 * registry. The sender id, the registry address and the latest token live in static fields shared
 * with ObterexGcmHelper and the Volley callbacks. Only a response with status "1" stores the token
 * and sets the sent flag. Any failure leaves the flag false, so the next start of the service
 * fetches and uploads again.
 */
package com.obterex.sdk.caffeine.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexRegisterIntentService extends IntentService {

    private static final String LOG_TAG = ObterexRegisterIntentService.class.getSimpleName();
    private static final String KEY_REG_TOKEN = "caffeine_registration_token";
    /**
     * Package-visible so the token-refresh listener can reset it to false and force a new upload.
     */
    static final String KEY_SENT_TOKEN_TO_SERVER = "caffeine_sent_token_to_server";
    private static final String API_ADD_DEVICE = "http://push-registry.example/device/add";
    private static final String SALT = "YOUR_SALT_HERE";

    private static String senderId;
    private static String apiAddDevice;
    /**
     * Written in onHandleIntent and read later by the response callback, which runs after that
     * method has returned.
     */
    private static String regToken;

    public ObterexRegisterIntentService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (senderId != null) {
            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                // This is a blocking network call, which is acceptable because IntentService
                // handles each intent off the main thread. Failures land in the catch below.
                regToken = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                Log.i(LOG_TAG, "GCM registration token received");
                boolean sentTokenToServer =
                    LocalStorageUtils.retrieveBoolean(KEY_SENT_TOKEN_TO_SERVER, false);
                if (!sentTokenToServer) {
                    sendRegistrationTokenToCaffeine();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error getting registration token");
            }
        } else {
            Log.w(LOG_TAG, "Calling onHandleIntent(), but senderId is null");
        }
    }

    public static void setSenderId(String senderId) {
        ObterexRegisterIntentService.senderId = senderId;
    }

    /**
     * Set the push registry's address that device records go to; null for API_ADD_DEVICE.
     */
    public static void setApiAddDevice(String apiAddDevice) {
        ObterexRegisterIntentService.apiAddDevice = apiAddDevice;
    }

    private void sendRegistrationTokenToCaffeine() {
        // Helpshift, when enabled, also gets the token, whether or not the registry upload later
        // succeeds.
        if (ObterexSdk.isModuleEnabled("helpshift")) {
            Bundle helpshiftParams = new Bundle();
            helpshiftParams.putString("reg_id", ObterexRegisterIntentService.regToken);
            ObterexSdk.call("helpshift.registerDeviceToken", helpshiftParams);
        }
        UserInfo currentUser = ContextUtils.getCurrentUser();
        Bundle params = new Bundle();
        params.putString("game_id", ContextUtils.getGameId());
        // A null current user throws NullPointerException here, which the catch in onHandleIntent
        // logs as a token error.
        params.putString("obterex_id", currentUser.getFpid());
        // When absent, game_user_id is left out entirely, so it adds no slot to the signed string.
        if (currentUser.getGameId() != null) {
            params.putString("game_user_id", currentUser.getGameId());
        }
        params.putString("push_type", "gcm");
        params.putString("os_type", "Android");
        params.putString("os_version", DeviceUtils.getOsVersion());
        params.putString("device_info", DeviceUtils.getDeviceName());
        params.putString("push_token", ObterexRegisterIntentService.regToken);
        // Signature: md5 of the values sorted by key, joined by '#', followed by the salt
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting makes the signature independent of Bundle order. The keys sign as device_info,
        // game_id, game_user_id, obterex_id, os_type, os_version, push_token, push_type.
        Collections.sort(keys);
        List<String> values = new ArrayList<String>();
        for (String key : keys) {
            values.add(params.getString(key));
        }
        String joinedValues = TextUtils.join("#", values);
        String signature = DeviceUtils.md5(joinedValues + "#" + SALT);
        // The "s" entry is added after signing, so it is sent with the values but is not among
        // them.
        params.putString("s", signature);
        JSONObject jsonData = new JSONObject();
        try {
            for (String key : params.keySet()) {
                jsonData.put(key, params.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RequestQueue requestQueue = ContextUtils.getRequestQueue();
        JsonObjectRequest request = new JsonObjectRequest(
            apiAddDevice != null ? apiAddDevice : API_ADD_DEVICE,
            jsonData,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String status = response.getString("status");
                        // Only "1" counts as accepted. Any other status, or a missing status
                        // field, leaves the sent flag false.
                        if (status.equals("1")) {
                            storeRegistrationToken();
                        } else {
                            Log.e(LOG_TAG, "Failed to send registration token to server");
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Failed to send registration token to server");
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors are only logged. The sent flag stays false, so the
                    // next run retries.
                    Log.e(LOG_TAG, "Failed to send registration token to server");
                    error.printStackTrace();
                }
            }
        );
        requestQueue.add(request);
    }

    private void storeRegistrationToken() {
        // Stores the uploaded token and marks it as sent. Later runs then skip the upload until
        // the flag is reset.
        LocalStorageUtils.save(KEY_REG_TOKEN, ObterexRegisterIntentService.regToken);
        LocalStorageUtils.save(KEY_SENT_TOKEN_TO_SERVER, true);
    }

}
