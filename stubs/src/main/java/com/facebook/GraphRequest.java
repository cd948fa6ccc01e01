package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest, for /me and /me/friends. It answers from the
 * user of its token, on the main looper: /me gives the user's fields that the "fields" parameter
 * names (id and name when it is absent; the email only with the email permission), /me/friends
 * the same fields of each friend the login screen gave, when user_friends is granted (else none).
 * A token that is no longer the current one, or has expired, gets an error.
 */
public final class GraphRequest {

    /** Gets the answer of a /me request. */
    public interface GraphJSONObjectCallback {
        /** The user's fields, or null with the response's error. */
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Gets the answer of a /me/friends request. */
    public interface GraphJSONArrayCallback {
        /** The friends' fields, or null with the response's error. */
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback meCallback,
                         GraphJSONArrayCallback friendsCallback) {
        this.accessToken = accessToken;
        this.meCallback = meCallback;
        this.friendsCallback = friendsCallback;
    }

    /** A request for the token's user. */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    /** A request for the friends of the token's user. */
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    /** Set the request's parameters, such as "fields". */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Run the request; its callback is called on the main looper. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken() || accessToken.isExpired()) {
            GraphResponse error = new GraphResponse(new FacebookException("Invalid access token"));
            if (meCallback != null) {
                meCallback.onCompleted(null, error);
            } else {
                friendsCallback.onCompleted(null, error);
            }
            return;
        }
        GraphResponse response = new GraphResponse(null);
        if (meCallback != null) {
            meCallback.onCompleted(fields(accessToken.user), response);
        } else {
            JSONArray friends = new JSONArray();
            JSONArray all = accessToken.user.optJSONArray("friends");
            if (all != null && accessToken.getPermissions().contains("user_friends")) {
                for (int i = 0; i < all.length(); i++) {
                    friends.put(fields(all.optJSONObject(i)));
                }
            }
            friendsCallback.onCompleted(friends, response);
        }
    }

    private JSONObject fields(JSONObject user) {
        JSONObject answer = new JSONObject();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            if (field.equals("email") && !accessToken.getPermissions().contains("email")) {
                continue;
            }
            try {
                answer.putOpt(field, user.opt(field));
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        return answer;
    }
}
