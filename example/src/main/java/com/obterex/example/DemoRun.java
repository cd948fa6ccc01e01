/*
 * Installs the SDK three times in one Robolectric test against a local game server, once for each
 * host path: the game activity's own onCreate, the Unity bridge and the C++ wrapper. Each stage
 * idles the paused main looper until its host has received something, then checks that the SDK
 * reports installed. The SDK is uninstalled between stages, so each later install starts from
 * scratch. The server is stopped in the finally block even when an assertion fails.
 */
package com.obterex.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.cpp.ObterexSdkWrapper;
import com.obterex.sdk.internal.RuntimeConstants;
import com.obterex.sdk.unity3d.FunSdk4Unity3d;
import com.obterex.stubs.CppGame;
import com.obterex.stubs.GameServer;
import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example's run, started from Main under Robolectric: the stand-in server, the game and the
 * hosts' parts of the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoRun {

  @Test
  public void run() throws Exception {
    GameServer server = GameServer.start();
    // Registered under the same id and key that GameActivity uses, with version_code 1 and no
    // modules.
    server.registerGame(GameActivity.GAME_ID, GameActivity.GAME_KEY,
        new JSONObject("{\"version_code\":1,\"modules\":[]}"));
    System.out.println("[host] stand-in game server at " + server.url("/"));
    try {
      // the game
      Intent intent = new Intent().putExtra(GameActivity.EXTRA_CONFIG_URI, server.url("/config"));
      // setup() drives the activity through onCreate, where the install starts with the config URL
      // passed as the intent extra.
      final GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
      // The wait ends on success or error alike, since the listener sets installResult in both
      // cases; the assertion below tells them apart.
      idleUntil(() -> game.installResult != null);
      assertTrue(ObterexSdk.isSdkInstalled());
      ObterexSdk.uninstall();

      // the Unity host's part
      Bundle settings = new Bundle();
      settings.putString("config_uri", server.url("/config"));
      RuntimeConstants.update(GameActivity.GAME_ID, GameActivity.GAME_KEY, settings);
      FunSdk4Unity3d.setGameObjName("FunSdkObject");
      FunSdk4Unity3d.install(game, GameActivity.GAME_ID, GameActivity.GAME_KEY, true);
      idleUntil(() -> !UnityPlayer.getMessages().isEmpty());
      assertTrue(ObterexSdk.isSdkInstalled());
      ObterexSdk.uninstall();

      // the C++ host's part: the game's natives come from the stand-in JNI library
      CppGame.load();
      // The settings bundle from the Unity stage is reused here, so the C++ install reads the same
      // config_uri.
      RuntimeConstants.update(GameActivity.GAME_ID, GameActivity.GAME_KEY, settings);
      ObterexSdkWrapper.install(GameActivity.GAME_ID, GameActivity.GAME_KEY, "production");
      ObterexSdkWrapper.onCreate(game);
      idleUntil(() -> !CppGame.getReceived().isEmpty());
      assertTrue(ObterexSdk.isSdkInstalled());
    } finally {
      server.stop();
    }
  }

  /** Runs the paused main looper until the condition holds, for ten seconds at most. */
  private static void idleUntil(BooleanSupplier done) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10_000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
      // In paused looper mode, queued main-thread work runs only when the looper is idled
      // explicitly.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // The loop exits with the condition still false only once the deadline has passed, and this
    // then fails with "timed out".
    assertTrue("timed out", done.getAsBoolean());
  }
}
