package com.obterex.sdk.social;

import com.obterex.sdk.internal.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of a social platform, as a social helper reads them: the platform's user id, name,
 * email, gender, picture and the access token of the login.
 */
public final class ObterexSocialUser {
    private static final String LOG_TAG = ObterexSocialUser.class.getSimpleName();

    private String uid;
    private String name;
    private String email;
    private String gender;
    private String picture;
    private String accessToken;

    /**
     * @return the user's id on the platform
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid the user's id on the platform
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return the user's name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the user's name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the user's email, or null when the platform gave none
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the user's email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the user's gender, or null when the platform gave none
     */
    public String getGender() {
        return gender;
    }

    /**
     * @param gender the user's gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * @param picture the address of the user's picture
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * @return the access token of the login
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param accessToken the access token of the login
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The user as the account module reads it: uid, name, email, access_token, and gender and
     * picture; a member that is not set is left out.
     *
     * @return the user as JSON
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("name", name);
            json.put("email", email);
            json.put("access_token", accessToken);
            json.put("gender", gender);
            json.put("picture", picture);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "{ObterexSocialUser.toJSON()} --> " + e.getMessage());
        }
        return json;
    }
}
