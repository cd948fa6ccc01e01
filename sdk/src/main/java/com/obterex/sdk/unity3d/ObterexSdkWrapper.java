/*
 * Exposes ObterexSdk to Unity as static methods: install reports its result to the stored game
 * object, the log methods forward analytics events, and the lifecycle methods pass the host
 * activity's callbacks straight through. logUserInfoUpdate and logPayment first reshape Unity's
 * flat arguments into the map or JSON object ObterexSdk expects. Only install and its listener
 * touch gameObject.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;
import android.content.Intent;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity-facing static entry points to ObterexSdk. Call setGameObject before install so the install
 * callbacks have a target.
 */
public class ObterexSdkWrapper {
    private static String gameObject;

    public static void setGameObject(String gameObjectName) {
        gameObject = gameObjectName;
    }

    /**
     * The settings map carries only the "environment" key. The result reaches Unity as
     * OnObterexSdkInstallSuccess or OnObterexSdkInstallError.
     */
    public static void install(Activity activity, String gameId, String gameKey, String environment) {
        // A fresh map is built per call; a null environment is still stored, as a null value under
        // the key.
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("environment", environment);
        ObterexSdk.install(activity, gameId, gameKey, settings, new ObterexSdk.OnInstallSdkListener() {
            @Override
            public void onSuccess() {
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkInstallSuccess", "");
            }

            @Override
            public void onError(ObterexError error) {
                UnityPlayer.UnitySendMessage(gameObject, "OnObterexSdkInstallError", error.toJsonString());
            }
        });
    }

    public static boolean isSdkInstalled() {
        return ObterexSdk.isSdkInstalled();
    }

    public static void logUserLogin(String uid) {
        ObterexSdk.logUserLogin(uid);
    }

    public static void logNewUser(String uid) {
        ObterexSdk.logNewUser(uid);
    }

    public static void logUserLogout() {
        ObterexSdk.logUserLogout();
    }

    public static void logUserInfoUpdate(String serverId, String gameUserId, String gameUserName, String level, String vipLevel, boolean isPaidUser) {
        // Only filled-in fields are sent: null or empty strings are left out, and parameter names
        // map to keys such as gameUserId to userId and level to userLevel. For example serverId
        // s1, level "" and isPaidUser true give {serverId=s1, isPaidUser=1}.
        Map<String, String> userInfo = new HashMap<String, String>();
        if (serverId != null && !serverId.isEmpty()) {
            userInfo.put("serverId", serverId);
        }
        if (gameUserId != null && !gameUserId.isEmpty()) {
            userInfo.put("userId", gameUserId);
        }
        if (gameUserName != null && !gameUserName.isEmpty()) {
            userInfo.put("userName", gameUserName);
        }
        if (level != null && !level.isEmpty()) {
            userInfo.put("userLevel", level);
        }
        if (vipLevel != null && !vipLevel.isEmpty()) {
            userInfo.put("userVipLevel", vipLevel);
        }
        // A free user gets no isPaidUser key at all, never a 0.
        if (isPaidUser) {
            userInfo.put("isPaidUser", "1");
        }
        ObterexSdk.logUserInfoUpdate(userInfo);
    }

    /**
     * purchaseData is the purchase's JSON object as text; text that does not parse is dropped.
     */
    public static void logPayment(String productId, String transactionId, String throughCargo, String purchaseData) {
        try {
            // Parsing happens before the call, so with unparsable text ObterexSdk.logPayment is
            // never called and the exception is only printed.
            ObterexSdk.logPayment(productId, transactionId, throughCargo, new JSONObject(purchaseData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lifecycle method below forwards the given activity unchanged to the ObterexSdk method
     * of the same name.
     */
    public static void onStart(Activity activity) {
        ObterexSdk.onStart(activity);
    }

    public static void onResume(Activity activity) {
        ObterexSdk.onResume(activity);
    }

    public static void onPause(Activity activity) {
        ObterexSdk.onPause(activity);
    }

    public static void onStop(Activity activity) {
        ObterexSdk.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        ObterexSdk.onDestroy(activity);
    }

    /**
     * Passes activity results through so ObterexSdk can handle results of activities started on
     * its behalf.
     */
    public static void onActivityResult(Activity activity, int requestCode, int responseCode, Intent data) {
        ObterexSdk.onActivityResult(activity, requestCode, responseCode, data);
    }
}
