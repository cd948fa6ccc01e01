/*
 * Drives the C++ bridge as a native game would: it loads the game's natives, installs before the
 * activity exists, then completes the install in onCreate. Results come back as native callbacks,
 * which the helper reads in order, and user events go through to the probe module. The memory test
 * sets ActivityManager figures and reads them back as strings.
 */
package com.obterex.sdk.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.probe.ObterexProbe;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.stubs.CppGame;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The C++ bridge, with the C++ game's natives from the stand-in JNI library. */
@RunWith(RobolectricTestRunner.class)
public class ObterexSdkWrapperCppTest extends SdkTestSupport {

  /**
   * Waits until exactly count callbacks arrived and returns the last, counting from one.
   */
  private String lastReceived(int count) throws Exception {
    idleUntil(() -> CppGame.getReceived().size() == count);
    return CppGame.getReceived().get(count - 1);
  }

  @Test
  public void installCallsTheNativesAndUserEventsReachModules() throws Exception {
    CppGame.load();
    // Makes the probe module require login before the install.
    ObterexProbe.loginRequired = true;
    pointAtServer(probeConfig());

    // the C++ game calls install before its activity exists
    ObterexSdkWrapper.install(GAME_ID, GAME_KEY, "production");
    // Install finishes once the activity arrives, so the first callback is the success.
    ObterexSdkWrapper.onCreate(activity);
    assertEquals("onInstallSuccess null", lastReceived(1));

    ObterexSdkWrapper.logNewUser("7");
    ObterexSdkWrapper.logUserLogout();
    ObterexSdkWrapper.logUserLogin("7");
    assertEquals("7", ContextUtils.getCurrentUser().getFpid());
    // Each user event reaches the probe in call order; the current user's fpid is the id logged
    // last.
    assertEquals(Arrays.asList("initialize p", "onNewUser 7", "onUserLogout", "onUserLogin 7"),
        ObterexProbe.calls);

    ObterexSdk.uninstall();
    pointAtServer(probeConfig());
    // A wrong game key makes the second callback an install error whose JSON payload carries code
    // 66.
    ObterexSdkWrapper.install(GAME_ID, "wrong", "production");
    String error = lastReceived(2);
    assertTrue(error.startsWith("onInstallError "));
    assertEquals(66, new JSONObject(error.substring("onInstallError ".length())).getInt("code"));
  }

  @Test
  public void memoryFigures() {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    // availMem is read back as a decimal string; total memory must parse to a positive long.
    memoryInfo.availMem = 123456L;
    shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    ContextUtils.setCurrentActivity(activity);

    assertEquals("123456", ObterexSdkUtilsWrapper.getAvailableMemory());
    assertTrue(Long.parseLong(ObterexSdkUtilsWrapper.getTotalMemory()) > 0);
  }
}
