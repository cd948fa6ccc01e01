package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's AccessToken: the signed-in user (as the login screen gave
 * them: id, name, email, gender, friends), the permissions granted and an expiry 60 days after
 * the login. The token string is made from the app id, the user, the permissions and the time.
 */
public final class AccessToken {

    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;
    /** The user's data, which the Graph requests answer from. */
    final JSONObject user;

    /** A token of a user, holding the permissions granted. */
    public AccessToken(JSONObject user, Collection<String> permissions) {
        long now = System.currentTimeMillis();
        this.user = user;
        this.userId = user.optString("id");
        this.permissions = Collections.unmodifiableSet(new TreeSet<String>(permissions));
        this.expires = new Date(now + LIFETIME_MS);
        this.token = "EAA" + Integer.toHexString(
                (FacebookSdk.getApplicationId() + ":" + userId + ":" + this.permissions + ":" + now).hashCode());
    }

    /** The token of the signed-in user, or null. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Set the token of the signed-in user; null signs out. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /** The token string. */
    public String getToken() {
        return token;
    }

    /** The user's Facebook id. */
    public String getUserId() {
        return userId;
    }

    /** The permissions granted. */
    public Set<String> getPermissions() {
        return permissions;
    }

    /** Whether the expiry has passed. */
    public boolean isExpired() {
        return new Date().after(expires);
    }
}
