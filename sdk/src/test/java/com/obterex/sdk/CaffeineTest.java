/*
 * Tests the push module from login to the device registry. Each test installs a config naming
 * caffeine with its gcm adapter and logs a user in, which should queue a start of the registration
 * service. The test then runs that service by hand and checks what the game server's registry
 * received. The helpers chain in that order: installAndLogIn queues the start, runRegistration
 * pops and runs it, and register waits for the sent flag in local storage before reading the kept
 * token. resetModules clears the singletons' flags first, so no module state crosses tests.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import com.obterex.sdk.caffeine.BaseCaffeineHelper;
import com.obterex.sdk.caffeine.ObterexCaffeine;
import com.obterex.sdk.caffeine.gcm.ObterexGcmHelper;
import com.obterex.sdk.caffeine.gcm.ObterexGcmListenerService;
import com.obterex.sdk.caffeine.gcm.ObterexInstanceIDListenerService;
import com.obterex.sdk.caffeine.gcm.ObterexRegisterIntentService;
import com.obterex.sdk.helpshift.ObterexHelpshift;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.stubs.GameServer;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CaffeineTest extends SdkTestSupport {

  /**
   * Local storage key that register polls; it turns true only after the registry took the token,
   * and stays false when the registry cannot be reached.
   */
  private static final String SENT = "caffeine_sent_token_to_server";

  @Before
  public void resetModules() throws Exception {
    ObterexCaffeine.getInstance().initialized = false;
    ObterexHelpshift.getInstance().initialized = false;
    // helperInitialized is private to BaseCaffeineHelper, so it is cleared by reflection on the
    // GCM helper singleton; left set, the helper would carry over an earlier test's setup.
    Field helperFlag = BaseCaffeineHelper.class.getDeclaredField("helperInitialized");
    helperFlag.setAccessible(true);
    helperFlag.set(ObterexGcmHelper.getInstance(), false);
  }

  private void installPlayServices() {
    // A package under the Play Services name lets the SDK's availability check pass; tests that
    // skip this take the no-registration path with a dialog.
    PackageInfo playServices = new PackageInfo();
    playServices.packageName = "com.google.android.gms";
    playServices.applicationInfo = new ApplicationInfo();
    playServices.applicationInfo.packageName = playServices.packageName;
    shadowOf(activity.getPackageManager()).installPackage(playServices);
  }

  /** Installs with caffeine (gcm, pointed at the given registry) and the given other modules, and logs in. */
  private void installAndLogIn(String registry, String otherModules) throws Exception {
    // otherModules is spliced right after "caffeine" in the modules array, so it must begin with a
    // comma: ",\"helpshift\"" gives ["caffeine","helpshift"], and "" leaves caffeine alone. The
    // helpshift block is always present so that module has its config whenever it is named.
    JSONObject config = new JSONObject("{\"version_code\":1,\"modules\":[\"caffeine\"" + otherModules + "],"
        + "\"caffeine\":{\"adapters\":[\"gcm\"],\"gcm\":{\"sender_id\":\"sender-1\"}},"
        + "\"helpshift\":{\"helpshift_app_id\":\"a\",\"helpshift_app_key\":\"k\",\"helpshift_domain\":\"d\"}}");
    // The registry address is set after parsing, so a test can point it at the live server or at a
    // stopped one.
    config.getJSONObject("caffeine").getJSONObject("gcm").put("api_add_device", registry);
    install(config, GAME_KEY, extras());
    ObterexSdk.onUserLogin("fpid-9", "user@example.com");
  }

  /** Runs the registration service the last start (from any context) asked for. */
  private void runRegistration() {
    // getNextStartedService pops from the shadow's queue, so each call consumes one start; running
    // registration again needs a new start, as after a token refresh.
    Intent started = shadowOf(activity).getNextStartedService();
    assertEquals(ObterexRegisterIntentService.class.getName(), started.getComponent().getClassName());
    // handleIntent runs the service's work on the test thread, but the token may be stored later,
    // which is why register polls.
    Robolectric.buildIntentService(ObterexRegisterIntentService.class, started).create().handleIntent();
  }

  /** Runs the registration service the last start asked for, waits until the token is kept, and gives it. */
  private String register() throws Exception {
    runRegistration();
    idleUntil(() -> LocalStorageUtils.retrieveBoolean(SENT, false));
    return LocalStorageUtils.retrieve("caffeine_registration_token");
  }

  private long registryRequests() {
    return server.getReceived().stream().filter(r -> r.startsWith("/device/add")).count();
  }

  @Test
  public void loginRegistersTheTokenWithThePushRegistryOnce() throws Exception {
    installPlayServices();
    installAndLogIn(server.url("/device/add"), "");

    String token = register();
    // The registry keyed the device by its token; each field below is checked against the login
    // id, the game id and the running platform.
    Map<String, String> device = server.getDevice(token);
    assertEquals(GAME_ID, device.get("game_id"));
    assertEquals("fpid-9", device.get("obterex_id"));
    assertEquals("gcm", device.get("push_type"));
    assertEquals("Android", device.get("os_type"));
    assertEquals(Build.VERSION.RELEASE, device.get("os_version"));
    assertEquals(DeviceUtils.getDeviceName(), device.get("device_info"));

    // A second run, with the token already marked sent, must not call the registry again; the 300
    // ms pause lets any extra request arrive before the count of 1 is checked.
    Robolectric.buildIntentService(ObterexRegisterIntentService.class, new Intent()).create().handleIntent();
    Thread.sleep(300);
    assertEquals(1, registryRequests());
  }

  @Test
  public void theTokenAlsoGoesToHelpshift() throws Exception {
    installPlayServices();
    installAndLogIn(server.url("/device/add"), ",\"helpshift\"");

    String token = register();
    // handlePush opens helpshift's push screen, and its device_token extra shows the token
    // caffeine registered was passed on to helpshift.
    ObterexSdk.call("helpshift.handlePush", new Intent());

    assertEquals(token, shadowOf(activity).getNextStartedActivity().getStringExtra("device_token"));
  }

  @Test
  public void withoutPlayServicesNothingRegistersAndTheUserIsTold() throws Exception {
    // Play Services is not installed here, so login must start no service and show a dialog
    // instead.
    installAndLogIn(server.url("/device/add"), "");

    assertNull(shadowOf(activity).getNextStartedService());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
  }

  @Test
  public void anUnreachableRegistryKeepsNoToken() throws Exception {
    // A server started then stopped gives an address nothing listens on, so the registry request
    // fails to connect.
    GameServer stopped = GameServer.start();
    stopped.stop();
    installPlayServices();
    installAndLogIn(stopped.url("/device/add"), "");

    runRegistration();
    // Success never comes, so the wait is on the service's log line beginning "Failed to send"
    // instead of on the flag.
    idleUntil(() -> ShadowLog.getLogsForTag("ObterexRegisterIntentService").stream()
        .anyMatch(log -> log.msg.startsWith("Failed to send")));

    assertFalse(LocalStorageUtils.retrieveBoolean(SENT, false));
  }

  @Test
  public void aTokenRefreshRegistersAgain() throws Exception {
    installPlayServices();
    installAndLogIn(server.url("/device/add"), "");
    String token = register();
    ObterexInstanceIDListenerService listener =
        Robolectric.buildService(ObterexInstanceIDListenerService.class).create().get();

    // The refresh is expected to queue another registration start, which the next register
    // consumes.
    listener.onTokenRefresh();

    assertEquals(token, register());
    // The count of 2 shows the refresh sent the same token again, unlike the plain second run in
    // the first test.
    assertEquals(2, registryRequests());
  }

  @Test
  public void aPushMessagePostsANotificationThatOpensTheApp() throws Exception {
    ComponentName launcher = new ComponentName(activity.getPackageName(), "com.example.Game");
    // A launcher activity with a MAIN/LAUNCHER filter gives the notification's content intent a
    // component to resolve to.
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
    IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
    main.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);
    Bundle data = new Bundle();
    data.putString("message", "Your castle is ready");

    // The message arrives from the configured sender id; the bundle's "message" value should
    // become the notification text.
    Robolectric.buildService(ObterexGcmListenerService.class).create().get().onMessageReceived("sender-1", data);

    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getAllNotifications().get(0);
    assertEquals("Your castle is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(launcher, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
  }
}
