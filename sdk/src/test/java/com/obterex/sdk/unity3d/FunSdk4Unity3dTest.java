package com.obterex.sdk.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.internal.RuntimeConstants;
import com.obterex.sdk.probe.ObterexProbe;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunSdk4Unity3dTest extends SdkTestSupport {

  @Before
  public void clearMessages() throws Exception {
    UnityPlayer.clearMessages();
    server.registerGame(GAME_ID, GAME_KEY, 
        new JSONObject("{\"version_code\":1,\"modules\":[\"probe\"],\"probe\":{\"name\":\"u\"}}"));
    ObterexProbe.calls.clear();
  }

  private JSONObject installFromUnity(String key) throws Exception {
    // The bridge passes no config address: the host sets it first; install keeps what it lacks.
    RuntimeConstants.update(GAME_ID, GAME_KEY, extras());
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
    assertEquals(Arrays.asList("initialize u", "onResume", "onActivityResult 3", "onBackPressed",
        "onPause", "onDestroy"), ObterexProbe.calls);

    ObterexSdk.uninstall();
    UnityPlayer.clearMessages();
    JSONObject error = installFromUnity("wrong");
    assertEquals("false", error.getString("success"));
    assertEquals("66", error.getString("errorcode"));
  }
}
