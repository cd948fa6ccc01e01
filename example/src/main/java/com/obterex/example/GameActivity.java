package com.obterex.example;

import android.app.Activity;
import android.os.Bundle;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.listeners.OnInstallSdkListener;

import org.json.JSONObject;

/**
 * The example game: installs the SDK in onCreate against the config address it is started with,
 * prints what the listener gets, and forwards its lifecycle to the SDK.
 */
public class GameActivity extends Activity {

  static final String EXTRA_CONFIG_URI = "config_uri";
  static final String GAME_ID = "1001";
  static final String GAME_KEY = "example-game-key";

  /** The install result: the config set, or the error. */
  Object installResult;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = new Bundle();
    extras.putString("config_uri", getIntent().getStringExtra(EXTRA_CONFIG_URI));
    extras.putString("environ", "sandbox");
    ObterexSdk.install(this, GAME_ID, GAME_KEY, extras, new OnInstallSdkListener() {
      @Override
      public void onSuccess(JSONObject result) {
        installResult = result;
        System.out.println("[game] SDK installed, config set: " + result);
      }

      @Override
      public void onError(ObterexError error) {
        installResult = error;
        System.out.println("[game] SDK install failed: " + error.getIntValue() + " " + error.getErrorMsg());
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    ObterexSdk.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    ObterexSdk.onPause(this);
  }
}
