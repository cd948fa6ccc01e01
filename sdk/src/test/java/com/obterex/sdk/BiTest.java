/*
 * Tests that BI events raised through the SDK and its Unity wrapper reach the stub game server's
 * log collector under the right tag, with the right fields. Each test installs the SDK with a
 * config from biConfig, whose cache_threshold sets how many events wait in the queue before a
 * send. logged polls the stub server until the expected number of events has arrived under a tag,
 * then checks that the count is exact. The tests cover session, user, payment, custom and
 * transaction events, an outage and resume, events kept across an uninstall, and batched flushes.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkDispatcher;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.unity3d.ObterexSdkWrapper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.stubs.GameServer;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The BI module and its log collector. */
@RunWith(RobolectricTestRunner.class)
public class BiTest extends SdkTestSupport {

  /**
   * All three tags share the prefix set as bi_app_tag in biConfig; events are checked by tag and
   * event name.
   */
  private static final String CORE = "bi-1001.core";
  private static final String FINANCE = "bi-1001.finance";
  private static final String CUSTOM = "bi-1001.custom";

  /** The module is one per process: each test starts it as a new process does. */
  @Before
  public void freshModule() {
    // Clearing the flag on the singleton lets install set the module up again in each test,
    // including the second install inside a test.
    ObterexBi.getInstance().initialized = false;
  }

  /**
   * A threshold of 1 sends each event as it comes, while 10 and 200 hold events in the queue until
   * a pause or an explicit flush.
   */
  private JSONObject biConfig(int threshold) throws Exception {
    return new JSONObject().put("version_code", 1).put("modules", new JSONArray().put("bi"))
        .put("bi", new JSONObject().put("bi_app_tag", "bi-1001").put("bi_app_key", "bi-key")
            .put("data_version", "2").put("log_server_url", server.url("/bi/log"))
            .put("cache_threshold", threshold));
  }

  /** Waits for the collector to keep count events under the tag; returns them by event name. */
  private Map<String, JSONObject> logged(String tag, int count) throws Exception {
    // The wait stops at count events, and the exact-size assertion then fails on any extra events.
    // Events that share a name collapse into one map entry, so for 100 "tap" events only the count
    // is checked.
    idleUntil(() -> server.getLogged(tag).size() >= count);
    List<JSONObject> events = server.getLogged(tag);
    assertEquals(count, events.size());
    Map<String, JSONObject> byName = new HashMap<String, JSONObject>();
    for (JSONObject event : events) {
      byName.put(event.getString("event"), event);
    }
    return byName;
  }

  @Test
  public void userPaymentCustomAndTransactionEventsReachTheCollector() throws Exception {
    install(biConfig(1), GAME_KEY, extras());

    ObterexSdkWrapper.logNewUser("42");
    // A new user gives two core events: session_start and new_user.
    Map<String, JSONObject> core = logged(CORE, 2);
    JSONObject start = core.get("session_start");
    assertEquals("42", start.getString("user_id"));
    assertEquals(ContextUtils.getSessionId(), start.getString("session_id"));
    assertEquals("bi-1001", start.getString("app_id"));
    assertTrue(start.getJSONObject("properties").has("device"));
    assertTrue(start.getJSONObject("properties").has("app_version"));
    assertEquals("42", core.get("new_user").getString("user_id"));

    ObterexSdkWrapper.logUserLogout();
    // session_length must match the SDK's own end-minus-start value, which is only set once logout
    // ends the session.
    assertEquals(String.valueOf(ContextUtils.getSessionLength()),
        logged(CORE, 3).get("session_end").getJSONObject("properties").getString("session_length"));

    ObterexSdk.logPayment("gems.100", "order-7", "cargo", new JSONObject()
        .put("real_amount", "0.99").put("real_currency", "USD").put("virtual_currency", "gems")
        .put("payment_type", "iap"));
    // One payment is logged twice: under core with amount taken from real_amount, and under
    // finance with the order id as transaction_id.
    assertEquals("0.99", logged(CORE, 4).get("payment").getJSONObject("properties").getString("amount"));
    assertEquals("order-7", logged(FINANCE, 1).get("payment").getJSONObject("properties").getString("transaction_id"));

    ObterexBi.getInstance().traceEvent("level_up", new JSONObject().put("level", 3));
    ObterexBi.getInstance().traceTransaction("gems", "10", "coins", "100", "exchange", "buy", "sword", "");
    assertEquals(3, logged(CUSTOM, 1).get("level_up").getJSONObject("properties").getInt("level"));
    assertEquals("sword", logged(FINANCE, 2).get("transaction").getJSONObject("properties").getString("c_items_received"));
    // each flush went through the SDK's one request queue and its one pool of dispatchers
    assertEquals(4, Thread.getAllStackTraces().keySet().stream()
        .filter(thread -> thread instanceof NetworkDispatcher).count());
  }

  @Test
  public void eventsQueuedWhileTheServerIsDownArriveOnceAfterResume() throws Exception {
    install(biConfig(1), GAME_KEY, extras());
    // The port is kept so the restarted server answers at the same URL that the config already
    // points to.
    int port = new URL(server.url("/")).getPort();
    server.stop();

    ObterexSdk.logUserLogin("42");
    // the failed send puts the event back; pause saves the queue
    idleUntil(() -> {
      // The failed send happens asynchronously, so pause is repeated until the queue has been
      // saved under the "Core" key.
      ObterexSdk.onPause(activity);
      return LocalStorageUtils.retrieve("Core") != null;
    });

    // The new stub instance knows no game until registerGame is called again.
    server = GameServer.start(port);
    server.registerGame(GAME_ID, GAME_KEY, biConfig(1));
    ObterexSdk.onResume(activity);
    // A count of exactly 1 shows the saved event is delivered once, not once per pause.
    assertEquals("42", logged(CORE, 1).get("session_start").getString("user_id"));
  }

  @Test
  public void eventsSavedAtPauseReachTheCollectorAfterTheProcessEnds() throws Exception {
    install(biConfig(10), GAME_KEY, extras());
    ObterexSdk.logNewUser("42");
    ObterexBi.getInstance().traceEvent("level_up", new JSONObject().put("level", 3));
    ObterexSdk.onPause(activity);

    // the process ends: only local storage stays
    ObterexSdk.uninstall();
    // Together with uninstall, this stands in for a new process, so only local storage carries the
    // events over.
    freshModule();
    install(biConfig(10), GAME_KEY, extras());
    ObterexSdk.onResume(activity);
    ObterexSdk.logUserLogin("42");
    ObterexSdk.onPause(activity);
    ObterexSdk.onResume(activity);
    ObterexBi.getInstance().flush();

    // Three core events are expected: session_start and new_user from the first run, and
    // session_start from the login.
    assertTrue(logged(CORE, 3).containsKey("new_user"));
    assertEquals(3, logged(CUSTOM, 1).get("level_up").getJSONObject("properties").getInt("level"));
  }

  @Test
  public void queuedEventsWaitForTheThresholdOrFlushInBatchesOf99() throws Exception {
    install(biConfig(200), GAME_KEY, extras());
    ObterexSdk.logUserLogin("42");
    for (int i = 0; i < 100; i++) {
      ObterexBi.getInstance().traceEvent("tap", new JSONObject().put("i", i));
    }
    // With 101 events queued and a threshold of 200, nothing has been sent yet.
    assertTrue(server.getLogged(CORE).isEmpty());

    ObterexBi.getInstance().flush();
    logged(CORE, 1);
    logged(CUSTOM, 100);
    // Leaving one other request aside, there are three log posts: one for the core event and two
    // for the 100 custom events, split 99 and 1.
    assertEquals(3, server.getReceived().size() - 1);
  }
}
