package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's LoginManager. A login starts the Facebook login screen for a
 * result (action "com.facebook.LOGIN", the asked permissions in the extra "permissions"); its
 * result, handed back through the CallbackManager, ends it. RESULT_OK with the extra "user" (the
 * user as a JSON object: id, name, email, gender and friends, an array of such users) signs that
 * user in with a new current token holding the asked permissions, and the permissions the same
 * user held before; RESULT_CANCELED is the user's cancel; any other result is an error.
 */
public final class LoginManager {

    private static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final int REQUEST_CODE = 0xFB00;

    private static LoginManager instance;

    private final Set<String> asked = new TreeSet<String>();

    private LoginManager() {
    }

    /** The login manager. */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Register the callback of the logins, in place of the one registered before. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                onLoginResult(resultCode, data, callback);
            }
        });
    }

    /** Log in asking read permissions. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /** Log in asking publish permissions. */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /** Sign the user out: there is no current token any more. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        asked.clear();
        asked.addAll(permissions);
        activity.startActivityForResult(new Intent(LOGIN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), REQUEST_CODE);
    }

    private void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("user")) {
            callback.onError(new FacebookException("Login failed"));
            return;
        }
        JSONObject user;
        try {
            user = new JSONObject(data.getStringExtra("user"));
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return;
        }
        Set<String> granted = new TreeSet<String>(asked);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && current.getUserId().equals(user.optString("id"))) {
            granted.addAll(current.getPermissions());
        }
        AccessToken accessToken = new AccessToken(user, granted);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
