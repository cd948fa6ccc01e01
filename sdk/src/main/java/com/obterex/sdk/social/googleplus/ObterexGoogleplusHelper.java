/*
 * Signs a user in through a Google API client using the Plus API and builds a social user profile
 * from the connected account. initialize must run first, because it creates the client from the
 * current activity. login either fetches the profile straight away when already connected, or
 * connects and lets the connection callbacks drive sign-in resolution through onActivityResult.
 * Once connected, a background task fetches an OAuth token, then on the main thread reads the
 * current person and hands the filled profile to the pending listener.
 */
package com.obterex.sdk.social.googleplus;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.internal.Validator;
import com.obterex.sdk.social.BaseSocialHelper;
import com.obterex.sdk.social.ObterexSocialUser;
import com.obterex.sdk.social.googleplus.listeners.OnGpGetUserDataListener;
import com.obterex.sdk.utils.ContextUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper singleton class for initializing and handling all stuff relating google plus.
 */
public final class ObterexGoogleplusHelper
        extends BaseSocialHelper
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  private static final String LOG_TAG = ObterexGoogleplusHelper.class.getSimpleName();
  /**
   * Created on the first getInstance call and returned by every later call.
   */
  private static ObterexGoogleplusHelper instance;
  private Activity activity;
  private GoogleApiClient googleApiClient;
  private String clientId;
  /**
   * Holds only the listener from the latest getUserData call; GetUserProfileTask reports to this
   * field when it finishes, so overlapping calls both report to the last listener.
   */
  private OnGpGetUserDataListener onGpGetUserDataListener;
  /**
   * Set by login only when a connection is needed; onConnected and onConnectionFailed report to
   * it.
   */
  private ObterexCallback onSocialLoginListener;

  /* A magic number we will use to know that our sign-in error resolution activity has completed */
  private static final int RC_SIGN_IN = 0;

  /* Track whether the sign-in activity is currently in resolution */
  private boolean isResolving;

  /* Track whether connection failures should be resolved during a login attempt */
  private boolean shouldResolve;

  private ObterexSocialUser userProfile;

  /**
   * Get the singleton instance.
   * @return the singleton instance of {@link ObterexGoogleplusHelper}
   */
  public static ObterexGoogleplusHelper getInstance() {
    if (instance == null) {
      instance = new ObterexGoogleplusHelper();
    }
    return instance;
  }

  @Override
  public void initialize(JSONObject config) throws JSONException {
    // Repeat calls are ignored, so a later config with a different client_id has no effect.
    if (isHelperInitialized()) return;
    Validator.notNull(config, "config");
    Validator.isTrue(config.has("client_id"), "config.has(\"client_id\")");
    helperConfig = config;
    clientId = config.getString("client_id");

    // The client is bound to the activity current at initialization, and resolution screens are
    // started from it too.
    activity = ContextUtils.getActivity();

    googleApiClient = new GoogleApiClient.Builder(activity)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Plus.API)
            .addScope(new Scope("profile"))
            .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
            .build();

    initialized = true;
  }

  @Override
  public String getHelperName() {
    return ObterexGoogleplusHelper.class.getSimpleName();
  }

  @Override
  public String getPlatformName() {
    return "gp";
  }

  @Override
  public void login(final ObterexCallback onSocialLoginListener) {
    Log.i(LOG_TAG, "{ObterexGoogleplusHelper.login()}");
    Validator.notNull(onSocialLoginListener, "onSocialLoginListener");

    // Already connected: skip connecting and fetch the profile directly, converting it to JSON for
    // the login callback.
    if (isUserLoggedIn()) {
      OnGpGetUserDataListener profileToLoginListener = new OnGpGetUserDataListener() {
        @Override
        public void onSuccess(ObterexSocialUser userProfile) {
          onSocialLoginListener.onSuccess(userProfile.toJSON());
        }

        @Override
        public void onError(ObterexError error) {
          onSocialLoginListener.onError(error);
        }
      };
      getUserData(profileToLoginListener);
      return;
    }

    this.onSocialLoginListener = onSocialLoginListener;
    // Lets onConnectionFailed start a resolution flow for this attempt; onConnected clears it
    // again.
    shouldResolve = true;
    googleApiClient.connect();

  }

  public void getUserData(OnGpGetUserDataListener onGpGetUserDataListener) {
    Log.i(LOG_TAG, "{ObterexGoogleplusHelper.getUserData()}");
    Validator.notNull(onGpGetUserDataListener, "onGpGetUserDataListener");
    this.onGpGetUserDataListener = onGpGetUserDataListener;
    new GetUserProfileTask().execute();
  }

  @Override
  public boolean isUserLoggedIn() {
    // Login state is just the live connection, so it is false before connect completes and after
    // disconnect.
    return googleApiClient.isConnected();
  }

  @Override
  public void logout() {
    // Does nothing when not connected.
    if (googleApiClient.isConnected()) {
      Plus.AccountApi.clearDefaultAccount(googleApiClient);
      googleApiClient.disconnect();
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    // Once connected, later connection failures are reported instead of resolved.
    shouldResolve = false;
    final OnGpGetUserDataListener profileToLoginListener = new OnGpGetUserDataListener() {
      @Override
      public void onSuccess(ObterexSocialUser userProfile) {
        onSocialLoginListener.onSuccess(userProfile.toJSON());
      }

      @Override
      public void onError(ObterexError error) {
        onSocialLoginListener.onError(error);
      }
    };
    getUserData(profileToLoginListener);
  }

  @Override
  public void onConnectionSuspended(int cause) {
    // Reconnects at once; a successful reconnect runs onConnected again and so fetches the profile
    // again.
    googleApiClient.connect();
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // Resolution is tried only during a login attempt and when none is already showing; otherwise
    // the failure goes straight to the login callback.
    if (!isResolving && shouldResolve) {
      if (result.hasResolution()) {
        try {
          // The result of the resolution screen comes back through onActivityResult with
          // RC_SIGN_IN.
          result.startResolutionForResult(activity, RC_SIGN_IN);
          isResolving = true;
        } catch (IntentSender.SendIntentException e) {
          // If the resolution intent cannot be sent, connecting is retried, which may fail again
          // and re-enter this method.
          isResolving = false;
          googleApiClient.connect();
        }
      } else {
        onSocialLoginListener.onError(ObterexError.GooglePlusConnectionFailed);
      }
    } else {
      onSocialLoginListener.onError(ObterexError.GooglePlusConnectionFailed);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == RC_SIGN_IN) {
      // A cancelled or failed resolution stops further resolving, so the reconnect below reports a
      // failure rather than prompting again.
      if (resultCode != Activity.RESULT_OK) {
        shouldResolve = false;
      }

      isResolving = false;
      googleApiClient.connect();
    }
  }

  @Override
  public void onDestroy() {
    isResolving = false;
    shouldResolve = false;
    googleApiClient.disconnect();
  }

  /**
   * The token is fetched on a worker thread because GoogleAuthUtil.getToken blocks; the person
   * lookup and listener calls run on the main thread in onPostExecute.
   */
  private class GetUserProfileTask extends AsyncTask<Void, Void, String> {
    @Override
    protected String doInBackground(Void... params) {
      Log.i(LOG_TAG, "{ObterexGoogleplusHelper.GetUserProfileTask.doInBackground()}");

      // The same account name is used as the token account here and stored as the profile email
      // later.
      String accountName = Plus.AccountApi.getAccountName(googleApiClient);
      String scopes = "oauth2:https://www.googleapis.com/auth/plus.me";

      try {
        return GoogleAuthUtil.getToken(activity.getApplicationContext(), accountName, scopes);
      } catch (IOException | GoogleAuthException e) {
        Log.e(LOG_TAG, e.getMessage());
      }

      // A null result tells onPostExecute that the token could not be obtained.
      return null;
    }

    @Override
    protected void onPostExecute(String token) {
      Log.i(LOG_TAG, "{ObterexGoogleplusHelper.GetUserProfileTask.onPostExecute()} --> Token received: " + (token != null));
      // Three outcomes: no token gives GooglePlusGetAccessTokenFailed, a token but no person gives
      // GooglePlusCurrentPersonIsNull, and otherwise the filled profile is passed to onSuccess.
      if (token != null) {
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);
        if (currentPerson != null) {
          // The userProfile field is replaced on each successful fetch.
          userProfile = new ObterexSocialUser();
          userProfile.setAccessToken(token);
          userProfile.setUid(currentPerson.getId());
          userProfile.setName(currentPerson.getDisplayName());
          userProfile.setEmail(Plus.AccountApi.getAccountName(googleApiClient));
          onGpGetUserDataListener.onSuccess(userProfile);
        } else {
          onGpGetUserDataListener.onError(ObterexError.GooglePlusCurrentPersonIsNull);
        }
      } else {
        onGpGetUserDataListener.onError(ObterexError.GooglePlusGetAccessTokenFailed);
      }
    }
  }
}
