package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the VK SDK 1.3.x entry point. authorize starts the VK login screen for a result
 * (action "com.vk.sdk.AUTHORIZE", the scopes in the extra "scope") on the activity VKUIHelper
 * keeps; the result, handed back through VKUIHelper.onActivityResult, ends it: RESULT_OK with the
 * extra "user" (the user as a JSON object: id, first_name, last_name, sex, photo_50 and friends,
 * an array of such users) signs that user in and tells the listener of the new token; any other
 * result tells it the access was denied.
 */
public final class VKSdk {

    static final int REQUEST_CODE = 0x5C0;
    private static final String AUTHORIZE_ACTION = "com.vk.sdk.AUTHORIZE";

    private static VKSdkListener listener;
    private static String appId;
    private static VKAccessToken accessToken;

    private VKSdk() {
    }

    /** Set the listener of the login events and the VK application id. */
    public static void initialize(VKSdkListener sdkListener, String applicationId) {
        listener = sdkListener;
        appId = applicationId;
    }

    /** Log in asking the scopes. */
    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    /** Log in asking the scopes, by the VK login screen. */
    public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
        VKUIHelper.getTopActivity().startActivityForResult(
                new Intent(AUTHORIZE_ACTION).putExtra("scope", scope), REQUEST_CODE);
    }

    /** Whether a user is signed in. */
    public static boolean isLoggedIn() {
        return accessToken != null;
    }

    /** Sign the user out. */
    public static void logout() {
        accessToken = null;
    }

    /** The signed-in user's token, or null. */
    public static VKAccessToken getAccessToken() {
        return accessToken;
    }

    static void onAuthorizeResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("user")) {
            listener.onAccessDenied(new VKError("Access denied"));
            return;
        }
        try {
            accessToken = new VKAccessToken(appId, new JSONObject(data.getStringExtra("user")));
        } catch (JSONException e) {
            listener.onAccessDenied(new VKError(e.getMessage()));
            return;
        }
        listener.onReceiveNewToken(accessToken);
    }
}
