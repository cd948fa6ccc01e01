/*
 * Tests core install behaviour: config_version passed through to the config request, first-launch
 * tracking across reinstalls, install from a settings map instead of extras, and the JSON form of
 * ObterexError.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest extends SdkTestSupport {

  @Test
  public void encryptedConfigSetInstallsAndKeepsTheIp() throws Exception {
    Bundle extras = extras();
    extras.putString("config_version", "3.0");

    // The config_version extra must show up as a version=3.0 parameter on the first request the
    // server received.
    Object result = install(probeConfig(), GAME_KEY, extras);

    assertEquals(probeConfig().toString(), result.toString());
    assertTrue(ObterexSdk.isModuleEnabled("probe"));
    // Against the local server the external IP the SDK kept reads as the loopback address.
    assertEquals("127.0.0.1", ContextUtils.getExternalIp());
    assertTrue(server.getReceived().get(0).contains("version=3.0"));
  }

  @Test
  public void firstLaunchOnTheFirstInstallOnlyWithItsTimestampKept() throws Exception {
    install(probeConfig(), GAME_KEY, extras());
    long firstLaunchTs = LocalStorageUtils.getFirstLaunchTs();
    assertTrue(ObterexSdk.isFirstLaunch());
    assertTrue(firstLaunchTs > 0);

    // Uninstalling and installing again must leave the first-launch timestamp as stored and report
    // no first launch.
    ObterexSdk.uninstall();
    install(probeConfig(), GAME_KEY, extras());

    assertFalse(ObterexSdk.isFirstLaunch());
    assertEquals(firstLaunchTs, LocalStorageUtils.getFirstLaunchTs());
  }

  @Test
  public void settingsMapReachesTheValuesTheSdkUses() throws Exception {
    server.registerGame(GAME_ID, GAME_KEY, probeConfig());
    java.util.Map<String, String> settings = new java.util.HashMap<String, String>();
    // The settings map uses its own key names (config_endpoint, passport_server_api_endpoint,
    // environment) where extras use config_uri and similar; these must land in RuntimeConstants.
    settings.put("config_endpoint", server.url("/config"));
    settings.put("environment", "sandbox");
    settings.put("passport_server_api_endpoint", server.url("/passport/server"));
    // One-element arrays let the anonymous listener write results the idleUntil lambda can read,
    // since captured locals must be effectively final.
    final ObterexError[] error = new ObterexError[1];
    final boolean[] success = new boolean[1];

    // This is ObterexSdk.OnInstallSdkListener, whose onSuccess takes no config, unlike the
    // listener the install helper uses.
    ObterexSdk.install(activity, GAME_ID, GAME_KEY, settings, new ObterexSdk.OnInstallSdkListener() {
      @Override
      public void onSuccess() {
        success[0] = true;
      }

      @Override
      public void onError(ObterexError e) {
        error[0] = e;
      }
    });
    idleUntil(() -> success[0] || error[0] != null);

    assertTrue(success[0]);
    assertEquals("sandbox", com.obterex.sdk.internal.RuntimeConstants.getEnviron());
    assertEquals(server.url("/passport/server"), com.obterex.sdk.internal.RuntimeConstants.getPassportServerApiUri());
    assertTrue(server.getReceived().get(0).contains("environment=sandbox"));
  }

  @Test
  public void errorAsJson() throws Exception {
    JSONObject json = new JSONObject(ObterexError.InvalidConfigRequestData.toJsonString());

    // InvalidConfigRequestData serializes with code 66, and fromInt maps 66 back to the same
    // constant.
    assertEquals(66, json.getInt("code"));
    assertSame(ObterexError.InvalidConfigRequestData, ObterexError.fromInt(json.getInt("code")));
    assertEquals(ObterexError.InvalidConfigRequestData.getErrorMsg(), json.getString("message"));
  }
}
