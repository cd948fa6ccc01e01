/*
 * Checks the Unity SDK wrapper that reports to the "Sdk" game object. The first test installs with
 * a good key in the "sandbox" environment and expects success, then a popup window. After an
 * uninstall it installs with a wrong key and expects an error. The second test uses the probe
 * module, which requires a login: it is disabled until logNewUser, and the test then checks that
 * user data and session state are updated and that each user event reaches the probe in order.
 */
package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.probe.ObterexProbe;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Unity bridge ObterexSdkWrapper. */
@RunWith(RobolectricTestRunner.class)
public class ObterexSdkWrapperTest extends SdkTestSupport {

  private String[] install(String key) throws Exception {
    // Old messages are cleared so the first message read is this install's reply.
    UnityPlayer.clearMessages();
    ObterexSdkWrapper.setGameObject("Sdk");
    ObterexSdkWrapper.install(activity, GAME_ID, key, "sandbox");
    idleUntil(() -> !UnityPlayer.getMessages().isEmpty());
    return UnityPlayer.getMessages().get(0);
  }

  @Test
  public void installReportsSuccessWithTheEnvironmentAndError() throws Exception {
    pointAtServer(probeConfig());

    // A successful install sends an empty payload; only the error carries JSON.
    assertArrayEquals(new String[] {"Sdk", "OnObterexSdkInstallSuccess", ""}, install(GAME_KEY));
    assertTrue(ObterexSdkWrapper.isSdkInstalled());
    // The sandbox install is expected to show a popup window, which appears asynchronously, so the
    // test idles until it does.
    idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

    ObterexSdk.uninstall();
    pointAtServer(probeConfig());
    String[] error = install("wrong");
    assertEquals("OnObterexSdkInstallError", error[1]);
    // A wrong key is reported as JSON with "code" 66, matching the other Unity bridge's errorcode.
    assertEquals(66, new JSONObject(error[2]).getInt("code"));
  }

  @Test
  public void userEventsReachSessionAndModules() throws Exception {
    // With loginRequired set, the probe module stays disabled after install and is enabled only
    // once a user is logged.
    ObterexProbe.loginRequired = true;
    pointAtServer(probeConfig());
    install(GAME_KEY);
    assertFalse(ObterexSdk.isModuleEnabled("probe"));

    ObterexSdkWrapper.logNewUser("45");
    assertTrue(ObterexSdk.isModuleEnabled("probe"));
    assertEquals("45", ContextUtils.getCurrentUser().getFpid());
    assertTrue(ContextUtils.getSessionId().startsWith("a001001000000000045"));

    // The fourth argument, "7", becomes the game level, and the final true marks the user as paid.
    ObterexSdkWrapper.logUserInfoUpdate("s1", "g1", "name", "7", "2", true);
    assertEquals("s1", ContextUtils.getCurrentUser().getServerId());
    assertEquals("g1", ContextUtils.getCurrentUser().getGameId());
    assertEquals("7", ContextUtils.getCurrentUser().getGameLevel());
    assertTrue(ContextUtils.getCurrentUser().isPaidUser());

    // The price is read from the JSON detail, so the probe records it as "0.99".
    ObterexSdkWrapper.logPayment("gems", "order-1", "cargo", "{\"price\":\"0.99\"}");
    ObterexSdkWrapper.logUserLogout();
    // Logging out ends the session, so its length is defined and at least zero.
    assertTrue(ContextUtils.getSessionLength() >= 0);
    ObterexSdkWrapper.logUserLogin("45");

    // The probe sees each event in call order; logUserInfoUpdate reaches it with just the game
    // level.
    assertEquals(Arrays.asList("initialize p", "onNewUser 45", "onUserInfoUpdate 7",
        "onPayment gems order-1 cargo 0.99", "onUserLogout", "onUserLogin 45"), ObterexProbe.calls);
  }
}
