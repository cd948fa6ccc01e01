package com.obterex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.obterex.sdk.internal.RuntimeConstants;
import com.obterex.sdk.listeners.OnInstallSdkListener;
import com.obterex.sdk.probe.ObterexProbe;
import com.obterex.stubs.GameServer;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in game server and an activity for each test, and resets the SDK after it.
 */
public abstract class SdkTestSupport {

  protected static final String GAME_ID = "1001";
  protected static final String GAME_KEY = "game-key-1001";

  protected GameServer server;
  protected Activity activity;

  @Before
  public void startServer() throws Exception {
    ObterexProbe.calls.clear();
    ObterexProbe.loginRequired = false;
    server = GameServer.start();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void stopServer() throws Exception {
    // a sandbox install's warning pops up a second later: let it show in its own test
    if (ObterexSdk.isSdkInstalled() && "sandbox".equalsIgnoreCase(RuntimeConstants.getEnviron())) {
      idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
    }
    ObterexSdk.uninstall();
    server.stop();
  }

  /** The extras that point the SDK's config and passport addresses at the stand-in server. */
  protected Bundle extras() {
    Bundle extras = new Bundle();
    extras.putString("config_uri", server.url("/config"));
    extras.putString("passport_client_api_uri", server.url("/passport/client"));
    extras.putString("passport_server_api_uri", server.url("/passport/server"));
    return extras;
  }

  /** A config set naming the probe module. */
  protected static JSONObject probeConfig() throws Exception {
    return new JSONObject("{\"version_code\":1,\"modules\":[\"probe\"],\"probe\":{\"name\":\"p\"}}");
  }

  /**
   * Registers the game and points the SDK's config address at the stand-in, as a host does before
   * a bridge installs without one (install keeps the settings it is not given).
   */
  protected void pointAtServer(JSONObject configSet) {
    server.registerGame(GAME_ID, GAME_KEY, configSet);
    RuntimeConstants.update(GAME_ID, GAME_KEY, extras());
  }

  /** Installs with the config set registered for the game and waits for the result. */
  protected Object install(JSONObject configSet, String key, Bundle extras) throws Exception {
    server.registerGame(GAME_ID, GAME_KEY, configSet);
    final AtomicReference<Object> result = new AtomicReference<Object>();
    ObterexSdk.install(activity, GAME_ID, key, extras, new OnInstallSdkListener() {
      @Override
      public void onSuccess(JSONObject config) {
        result.set(config);
      }

      @Override
      public void onError(ObterexError error) {
        result.set(error);
      }
    });
    idleUntil(() -> result.get() != null);
    return result.get();
  }

  /** Runs the paused main looper until the condition holds, for ten seconds at most. */
  public static void idleUntil(BooleanSupplier done) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10_000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        fail("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }
}
