/*
 * Sends signed account requests to the passport API and reports each outcome to an
 * OnRequestListener. request adds device and game parameters to the caller's map in place, chooses
 * the server or client endpoint, signs the finished map and adds the request to the SDK's request
 * queue. A progress dialog on the current activity stays up until the success or error callback
 * has run.
 */
package com.obterex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.internal.RuntimeConstants;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    /**
     * Uses the client endpoint.
     */
    public static void request(Map<String, String> requestParams, OnRequestListener listener) {
        request(requestParams, false, listener);
    }

    public static void request(Map<String, String> requestParams, boolean useServerEndpoint, final OnRequestListener listener) {
        final Activity activity = ContextUtils.getCurrentActivity();
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.show();

        // This has to run before makeSignatureV3, which signs whatever the map holds at that
        // point, so the added device and game fields are covered by the signature.
        buildBaseParameters(requestParams);
        final String url =
                useServerEndpoint ? RuntimeConstants.getPassportServerApiUri() : RuntimeConstants.getPassportClientApiUri();
        // Every call sends through the SDK's one request queue.
        RequestQueue requestQueue = ContextUtils.getRequestQueue();
        ObterexJsonRequest jsonObjectRequest = new ObterexJsonRequest(url, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status = response.getInt("status");
                    // Any status other than success is read as an error code. A missing "status",
                    // "data" or "error" key throws JSONException and is reported as a parse
                    // failure instead.
                    if (status == ObterexAccount.RESPONSE_STATUS_SUCCESS) {
                        listener.onSuccess(response.getJSONObject("data"));
                    } else {
                        int errorCode = response.getInt("error");
                        listener.onError(ObterexError.fromInt(errorCode));
                    }
                } catch (JSONException e) {
                    listener.onError(ObterexError.FailedToParseAccountResponse);
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or an HTTP error, is reported as a
                // connection failure, and the response body is not read.
                listener.onError(ObterexError.FailedToConnectToAccountServer);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        jsonObjectRequest.setAuth(makeSignatureV3(requestParams));
        requestQueue.add(jsonObjectRequest);
    }

    private static void buildBaseParameters(Map<String, String> params) {
        Context context = ContextUtils.getCurrentActivity();
        // A language the caller supplied is kept, and a default-locale value is added only when
        // the key is absent.
        if (!params.containsKey("l")) {
            params.put("l", DeviceUtils.getLanguage(Locale.getDefault()));
        }

        String imei = DeviceUtils.getDeviceId(context);
        // The device id is sent only when it is available, and the guid only when an Android id
        // exists to derive it from.
        if (imei != null) {
            params.put("imei", imei);
        }

        String androidId = DeviceUtils.getAndroidId(context);
        if (androidId != null) {
            params.put("android_id", androidId);
            String guid = LocalStorageUtils.retrieveOrCreateGuid(androidId);
            params.put("guid", guid);
        }

        params.put("game_id", ContextUtils.getGameId());
    }

    /**
     * Joins the entries as key=value pairs separated by "&", in the map's own iteration order and
     * without URL encoding, so {a=1, b=2} gives "a=1&b=2". The header is "FP " followed by the
     * game id, a colon and the HMAC-SHA256 of that string under the game key. It returns null if
     * the algorithm or the key is rejected.
     */
    private static String makeSignatureV3(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }

            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        try {
            String sign = DeviceUtils.encryptHmacSha256(sb.toString(), ContextUtils.getGameKey());
            return String.format("%s%s:%s", "FP ", ContextUtils.getGameId(), sign);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            return null;
        }
    }

    public interface OnRequestListener {
        void onSuccess(JSONObject response);

        void onError(ObterexError error);
    }
}
