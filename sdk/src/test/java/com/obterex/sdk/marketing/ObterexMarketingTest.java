/*
 * Installs the marketing module with the Adjust, Chartboost and Localytics helpers and checks the
 * calls each library class recorded. Before each test the four singletons are reset by reflection
 * and the recorded calls cleared, so every install builds its helpers again. Config sets are
 * assembled as JSON strings: the module's adapters list plus one section per helper. The tests
 * cover start-up, defaults, a missing config value, lifecycle forwarding and when Adjust's
 * first-launch event is tracked.
 */
package com.obterex.sdk.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.chartboost.sdk.Chartboost;
import com.localytics.android.Localytics;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.marketing.adjust.AdjustHelper;
import com.obterex.sdk.marketing.chartboost.ChartboostHelper;
import com.obterex.sdk.marketing.localytics.LocalyticsHelper;
import com.obterex.sdk.unity3d.ObterexSdkWrapper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObterexMarketingTest extends SdkTestSupport {

  /**
   * Left without a closing brace so callers can append fields before closing it: installAdjust("")
   * gives ADJUST + "}", and installAll appends a log_level field first.
   */
  private static final String ADJUST = "{\"app_token\":\"tok\",\"first_launch_event_token\":\"first\"";

  @Before
  public void resetMarketing() throws Exception {
    // Each class holds its singleton in a private static field named instance; setting it to null
    // makes the next install create a fresh one.
    for (Class<?> c : new Class<?>[] {ObterexMarketing.class, AdjustHelper.class,
        ChartboostHelper.class, LocalyticsHelper.class}) {
      Field instance = c.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
    Adjust.clearCalls();
    Chartboost.clearCalls();
    Localytics.clearCalls();
  }

  /** A config set naming the marketing module with the given adapters and their sections. */
  private static JSONObject marketing(String adapters, String sections) throws Exception {
    return new JSONObject("{\"version_code\":1,\"modules\":[\"marketing\"],\"marketing\":"
        + "{\"adapters\":[" + adapters + "]," + sections + "}}");
  }

  private void installAll() throws Exception {
    Bundle extras = extras();
    extras.putString("environ", "staging");
    // "Adjust" is capitalised here and still starts the Adjust helper.
    install(marketing("\"Adjust\",\"chartboost\",\"localytics\"",
        "\"adjust\":" + ADJUST + ",\"log_level\":\"debug\"},"
            + "\"chartboost\":{\"app_id\":\"cb-id\",\"app_sig\":\"cb-sig\"},"
            + "\"localytics\":{\"app_key\":\"lk\"}"), GAME_KEY, extras);
  }

  private void installAdjust(String extra) throws Exception {
    install(marketing("\"adjust\"", "\"adjust\":" + ADJUST + extra + "}"), GAME_KEY, extras());
  }

  @Test
  public void installStartsEachHelperWithItsConfig() throws Exception {
    installAll();

    // App token from the config, environment from the install extras and log level from the
    // config, in upper case.
    assertEquals(Arrays.asList("onCreate tok staging DEBUG"), Adjust.getCalls());
    assertEquals(Arrays.asList("startWithAppId Activity cb-id cb-sig", "onCreate Activity",
        "onStart Activity"), Chartboost.getCalls());
    assertEquals(Arrays.asList("integrate " + activity.getPackageName() + " lk"), Localytics.getCalls());
    assertTrue(ObterexSdk.isModuleHelperEnabled("marketing.adjust"));
    // Helper names are matched regardless of case.
    assertTrue(ObterexSdk.isModuleHelperEnabled("Marketing.Chartboost"));
    assertTrue(ObterexSdk.isModuleHelperEnabled("marketing.localytics"));
    assertFalse(ObterexSdk.isModuleHelperEnabled("marketing.other"));
  }

  @Test
  public void adjustDefaultsToTheSdkEnvironmentAndErrorLevel() throws Exception {
    installAdjust("");

    // Without log_level or an environ extra, Adjust gets production and ERROR.
    assertEquals(Arrays.asList("onCreate tok production ERROR"), Adjust.getCalls());
  }

  @Test
  public void helperMissingItsConfigLeavesTheModuleOff() throws Exception {
    // The Adjust section has no first_launch_event_token. Install still answers a JSONObject, yet
    // the whole module stays off, including Chartboost, whose section is complete.
    Object result = install(marketing("\"chartboost\",\"adjust\"",
        "\"chartboost\":{\"app_id\":\"cb-id\",\"app_sig\":\"cb-sig\"},"
            + "\"adjust\":{\"app_token\":\"tok\"}"), GAME_KEY, extras());
    // Calls from install are cleared so the pause shows whether Chartboost gets lifecycle events
    // while the module is off.
    Chartboost.clearCalls();
    ObterexSdk.onPause(activity);

    assertTrue(result instanceof JSONObject);
    assertFalse(ObterexSdk.isModuleEnabled("marketing"));
    assertFalse(ObterexSdk.isModuleHelperEnabled("marketing.chartboost"));
    assertEquals(Collections.emptyList(), Adjust.getCalls());
    assertEquals(Collections.emptyList(), Chartboost.getCalls());
  }

  @Test
  public void pauseAndResumeReachEachHelper() throws Exception {
    installAll();
    Adjust.clearCalls();
    Chartboost.clearCalls();
    Localytics.clearCalls();

    ObterexSdk.onPause(activity);
    ObterexSdk.onResume(activity);

    assertEquals(Arrays.asList("onPause", "onResume"), Adjust.getCalls());
    assertEquals(Arrays.asList("onPause Activity", "onResume Activity"), Chartboost.getCalls());
    // Localytics closes its session and uploads on pause, then opens a new one and uploads on
    // resume.
    assertEquals(Arrays.asList("closeSession", "upload", "openSession", "upload"),
        Localytics.getCalls());
  }

  @Test
  public void loginTracksTheFirstLaunchEventOnTheFirstLaunchOnly() throws Exception {
    installAdjust("");
    ObterexSdk.onUserLogin("fp-1", "a@example.com");
    // Index 1 because index 0 is Adjust's onCreate. The event carries the fpid as a parameter.
    assertEquals("trackEvent first {fpid=fp-1}", Adjust.getCalls().get(1));

    ObterexSdk.uninstall();
    // After uninstall and reinstall the same login tracks nothing, so the first-launch mark
    // outlives uninstall.
    installAdjust("");
    Adjust.clearCalls();
    ObterexSdk.onUserLogin("fp-1", "a@example.com");
    assertEquals(Collections.emptyList(), Adjust.getCalls());
  }

  @Test
  public void aLoginThroughObterexSdkWrapperTracksTheFirstLaunchEventOnce() throws Exception {
    installAdjust("");
    Adjust.clearCalls();

    // A new user logged through the Unity wrapper tracks the event exactly once.
    ObterexSdkWrapper.logNewUser("45");

    assertEquals(Arrays.asList("trackEvent first {fpid=45}"), Adjust.getCalls());
  }

  @Test
  public void resendTracksTheEventOnEveryLogin() throws Exception {
    installAdjust("");
    // The first install uses up the first launch; the reinstall with enable_resend_event must
    // track on login anyway.
    ObterexSdk.uninstall();
    installAdjust(",\"enable_resend_event\":true");
    Adjust.clearCalls();

    ObterexSdk.onUserLogin("fp-2", "b@example.com");

    assertEquals(Arrays.asList("trackEvent first {fpid=fp-2}"), Adjust.getCalls());
  }
}
