/*
 * Installs the SDK through the Unity bridge, first with a good key and then with a wrong one, and
 * reads the onFunSdkInstallFinished payload each time. Between the two installs it checks that the
 * bridge's lifecycle calls reach the probe module in the order they are made.
 */
package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.probe.ObterexProbe;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunSdk4Unity3dTest extends SdkTestSupport {

  private JSONObject installFromUnity(String key) throws Exception {
    // Old messages are cleared so that index 0 is this install's reply; without this the second
    // install would read the first one's success.
    UnityPlayer.clearMessages();
    pointAtServer(probeConfig());
    FunSdk4Unity3d.setGameObjName("SdkObject");
    FunSdk4Unity3d.install(activity, GAME_ID, key, true);
    idleUntil(() -> !UnityPlayer.getMessages().isEmpty());
    String[] message = UnityPlayer.getMessages().get(0);
    assertEquals("SdkObject", message[0]);
    assertEquals("onFunSdkInstallFinished", message[1]);
    return new JSONObject(message[2]);
  }

  @Test
  public void installReportsSuccessAndError() throws Exception {
    JSONObject success = installFromUnity(GAME_KEY);
    assertEquals("true", success.getString("success"));
    assertEquals("0", success.getString("errorcode"));

    FunSdk4Unity3d.onResume();
    FunSdk4Unity3d.onActivityResult(3, 0, null);
    FunSdk4Unity3d.onBackPressed();
    FunSdk4Unity3d.onPause();
    FunSdk4Unity3d.onDestroy();
    // The probe's record starts with its initialize from the install, then lists each forwarded
    // lifecycle call in call order.
    assertEquals(Arrays.asList("initialize p", "onResume", "onActivityResult 3", "onBackPressed",
        "onPause", "onDestroy"), ObterexProbe.calls);

    // The SDK is uninstalled so the second install starts from scratch; with the wrong key it
    // reports "false" and error code "66".
    ObterexSdk.uninstall();
    JSONObject error = installFromUnity("wrong");
    assertEquals("false", error.getString("success"));
    assertEquals("66", error.getString("errorcode"));
  }
}
