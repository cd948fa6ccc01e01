package com.vk.sdk;

import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's VKAccessToken: the token string, made from the app id, the user and
 * the time, the user's id, and the signed-in user as the login screen gave them (id, first_name,
 * last_name, sex, photo_50, friends), which the API requests answer from.
 */
public final class VKAccessToken {

    /** The token string. */
    public final String accessToken;
    /** The user's VK id. */
    public final String userId;
    /** The user's data. */
    public final JSONObject user;

    VKAccessToken(String appId, JSONObject user) {
        this.user = user;
        this.userId = user.optString("id");
        this.accessToken = "vk" + Integer.toHexString(
                (appId + ":" + user.optString("id") + ":" + System.currentTimeMillis()).hashCode());
    }
}
