/*
 * Tests ObterexSdk.install and module lifecycle against the game server. The probe module records
 * each call it gets in ObterexProbe.calls, so a test can check which modules started and in what
 * order. The cases cover a normal install, error codes, falling back to a cached config when the
 * server is down or answers with something other than JSON, install from a given config, the
 * sandbox warning popup, and lifecycle calls made before install replayed after it.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.probe.ObterexProbe;
import com.obterex.stubs.GameServer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallTest extends SdkTestSupport {

  @Test
  public void installLoadsConfigAndStartsModules() throws Exception {
    Object result = install(probeConfig(), GAME_KEY, extras());

    assertTrue(result instanceof JSONObject);
    assertTrue(ObterexSdk.isSdkInstalled());
    assertEquals(1, ObterexSdk.getSdkConfig().getLong("version_code"));
    assertTrue(ObterexSdk.isModuleEnabled("probe"));
    // The probe's initialize logs the name from its config, "p" in probeConfig.
    assertEquals(Arrays.asList("initialize p"), ObterexProbe.calls);
  }

  @Test
  public void installErrors() throws Exception {
    // A wrong game key must fail with InvalidConfigRequestData and leave the SDK not installed.
    assertSame(ObterexError.InvalidConfigRequestData, install(probeConfig(), "wrong", extras()));
    assertFalse(ObterexSdk.isSdkInstalled());

    // a module named without its config, or without its class
    assertSame(ObterexError.InvalidConfigData,
        install(new JSONObject("{\"version_code\":1,\"modules\":[\"probe\"]}"), GAME_KEY, extras()));
    // Here "nosuch" has a config block but no module class behind it.
    assertSame(ObterexError.InvalidConfigData,
        install(new JSONObject("{\"version_code\":1,\"modules\":[\"nosuch\"],\"nosuch\":{}}"), GAME_KEY, extras()));
  }

  @Test
  public void unreachableServerFallsBackToCachedConfig() throws Exception {
    GameServer stopped = GameServer.start();
    stopped.stop();
    Bundle unreachable = new Bundle();
    unreachable.putString("config_uri", stopped.url("/config"));
    // No config has been cached yet, so the connection failure reaches the listener as an error.
    assertSame(ObterexError.FailedToConnectToConfigServer, install(probeConfig(), GAME_KEY, unreachable));

    // This successful install caches version 1, which the next steps fall back to.
    install(probeConfig(), GAME_KEY, extras());
    ObterexSdk.uninstall();
    server.stop();

    // The server is down, so the registered version 2 is never fetched and the cached version 1
    // comes back as success.
    Object result = install(new JSONObject("{\"version_code\":2,\"modules\":[]}"), GAME_KEY, extras());

    assertEquals(1, ((JSONObject) result).getLong("version_code"));
    assertTrue(ObterexSdk.isSdkInstalled());

    // an answer that is not a JSON object, here the server's plain 404 page, takes the cache too
    ObterexSdk.uninstall();
    // Reassigning server means the base class's teardown stops this new instance.
    server = GameServer.start();
    Bundle notJson = new Bundle();
    notJson.putString("config_uri", server.url("/nowhere"));
    result = install(new JSONObject("{\"version_code\":2,\"modules\":[]}"), GAME_KEY, notJson);
    assertEquals(1, ((JSONObject) result).getLong("version_code"));
  }

  @Test
  public void installFromGivenConfig() throws Exception {
    // This overload takes the config directly, with null extras and no listener; the checks run
    // right after it without idling the looper.
    ObterexSdk.install(activity, GAME_ID, GAME_KEY, null, probeConfig());

    assertTrue(ObterexSdk.isSdkInstalled());
    assertTrue(ObterexSdk.isModuleEnabled("probe"));
  }

  @Test
  public void sandboxShowsWarningPopup() throws Exception {
    Bundle extras = extras();
    extras.putString("environ", "sandbox");
    // The sandbox environ makes the SDK show a warning popup later, so the test idles until one
    // exists.
    install(new JSONObject("{\"version_code\":1,\"modules\":[]}"), GAME_KEY, extras);

    idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    TextView environment = (TextView) popup.getContentView().findViewById(R.id.com_obterex_sdk_environment);
    assertTrue(popup.isShowing());
    // The label reads DEBUG or RELEASE, not the environ name passed in.
    assertTrue(Arrays.asList("DEBUG", "RELEASE").contains(environment.getText().toString()));
  }

  @Test
  public void lifecycleBeforeInstallReachesModulesAfterIt() throws Exception {
    ObterexSdk.onResume(activity);
    ObterexSdk.onActivityResult(activity, 7, 0, null);
    ObterexSdk.onNewIntent(activity, new Intent());
    ObterexSdk.onBackPressed(activity);
    ObterexSdk.onPause(activity);
    ObterexSdk.onDestroy(activity);
    // Lifecycle calls made before install must not reach the module yet.
    assertTrue(ObterexProbe.calls.isEmpty());

    install(probeConfig(), GAME_KEY, extras());

    // After initialize, the earlier calls are replayed in their original order, with request code
    // 7 kept.
    assertEquals(Arrays.asList("initialize p", "onResume", "onActivityResult 7", "onNewIntent",
        "onBackPressed", "onPause", "onDestroy"), ObterexProbe.calls);

    ObterexSdk.uninstall();
    assertFalse(ObterexSdk.isSdkInstalled());
    assertFalse(ObterexSdk.isModuleEnabled("probe"));
    // After uninstall the SDK can be installed again.
    assertTrue(install(probeConfig(), GAME_KEY, extras()) instanceof JSONObject);
  }

  @Test
  public void obterexActivityOpensWithItsLayout() {
    ObterexActivity obterexActivity = Robolectric.buildActivity(ObterexActivity.class).setup().get();

    assertNotNull(obterexActivity.findViewById(android.R.id.content));
    // The content view holds exactly one child, the activity's inflated layout.
    assertEquals(1, ((android.view.ViewGroup) obterexActivity.findViewById(android.R.id.content)).getChildCount());
  }
}
