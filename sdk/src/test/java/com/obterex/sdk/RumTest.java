/*
 * Tests the RUM module: events from lifecycle calls, connectivity changes and the C++ bridge must
 * reach the server's log collector under the app tag. installRum sets cache_threshold, which in
 * these tests decides when events go out: at 1 each event is sent on its own, at 10 they wait for
 * flush. logged waits for a given count and sorts by timestamp, since events may arrive out of
 * order.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obterex.sdk.cpp.ObterexRumWrapper;
import com.obterex.sdk.rum.ObterexRum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The RUM module, its C++ bridge and its log collector. */
@RunWith(RobolectricTestRunner.class)
public class RumTest extends SdkTestSupport {

  /**
   * The tag the server groups collected events by; it is also the config's rum_app_tag.
   */
  private static final String TAG = "rum-1001";

  /** The module is one per process: each test starts it as a new process does. */
  @Before
  public void freshModule() {
    // The module is a singleton, so its flag is cleared to let install start it again.
    ObterexRum.getInstance().initialized = false;
  }

  private void installRum(int threshold) throws Exception {
    install(new JSONObject().put("version_code", 1).put("modules", new JSONArray().put("rum"))
        .put("rum", new JSONObject().put("rum_app_id", "rum-app").put("rum_app_tag", TAG)
            .put("rum_app_key", "rum-key").put("rum_version", "1")
            .put("log_server_url", server.url("/rum/log")).put("cache_threshold", threshold)),
        GAME_KEY, extras());
  }

  /** Waits for the collector to keep count events; returns them ordered by their time. */
  private List<JSONObject> logged(int count) throws Exception {
    idleUntil(() -> server.getLogged(TAG).size() >= count);
    List<JSONObject> events = new ArrayList<JSONObject>(server.getLogged(TAG));
    // Fails if more events than count arrived, not only fewer.
    assertEquals(count, events.size());
    // Sorts by ts; an event without ts sorts as 0 through optLong.
    events.sort((a, b) -> Long.compare(a.optLong("ts"), b.optLong("ts")));
    return events;
  }

  @Test
  public void foregroundBackgroundNetworkSwitchAndCppServiceMonitoringReachTheCollector() throws Exception {
    ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A connected Wi-Fi network is made active before install, so it is the state the module first
    // sees.
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as Android names it; Robolectric leaves it null
    shadowOf(connectivity).setActiveNetworkInfo(wifi);
    installRum(1);

    ObterexSdk.onResume(activity);
    assertEquals("foreground", logged(1).get(0).getString("event"));
    ObterexSdk.onPause(activity);
    assertEquals("rum-app", logged(2).get(1).getString("app_id"));
    assertEquals("background", logged(2).get(1).getString("event"));

    // Clearing the active network and broadcasting the change makes the module log a switch from
    // WIFI to NONE.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    JSONObject networkSwitch = logged(3).get(2).getJSONObject("properties");
    assertEquals("WIFI", networkSwitch.getString("source_state"));
    assertEquals("NONE", networkSwitch.getString("current_state"));

    // The latency argument, 120, must come back as the event's http_latency property.
    ObterexRumWrapper.traceServiceMonitoring("login", "http://127.0.0.1/login", "200", 120, 64, 512);
    JSONObject service = logged(4).get(3);
    assertEquals("service_monitoring", service.getString("event"));
    assertEquals(120, service.getJSONObject("properties").getInt("http_latency"));
  }

  @Test
  public void queueSavedAtPauseComesBackOnceAndFlushSendsIt() throws Exception {
    // With a threshold of 10 nothing is sent until flush.
    installRum(10);
    ObterexSdk.onResume(activity);
    ObterexRumWrapper.traceServiceMonitoring("login", "http://127.0.0.1/login", "200", 120, 64, 512);
    ObterexSdk.onPause(activity);
    // The queue saved at pause is restored here, and flush then sends exactly four events,
    // foreground, service, background and foreground, so restoring it added no duplicates.
    ObterexSdk.onResume(activity);

    ObterexRum.getInstance().flush();
    List<JSONObject> events = logged(4);
    assertEquals("foreground", events.get(0).getString("event"));
    assertEquals("background", events.get(2).getString("event"));
    assertEquals("foreground", events.get(3).getString("event"));
  }
}
