package com.obterex.sdk.utils;

import android.app.Activity;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obterex.sdk.UserInfo;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.internal.RuntimeConstants;

import java.util.Map;

/**
 * This class is to encapsulate application context related information utilities: the current
 * activity, the current user and whether the activity is full screen.
 */
public final class ContextUtils {

  private static final String LOG_TAG = ContextUtils.class.getSimpleName();

  private static Activity activity;
  private static UserInfo currentUser;

  private static boolean fullScreenFlag;
  private static boolean called;

  private static String externalIp;
  private static String sessionId;
  private static long sessionStartTs;
  private static long sessionEndTs;
  private static String phantomFpid;
  private static RequestQueue requestQueue;

  public static void setActivity(Activity activity) {
    ContextUtils.activity = activity;
  }

  public static Activity getActivity() {
    return activity;
  }

  /**
   * The same activity as {@link #getActivity()}.
   */
  public static Activity getCurrentActivity() {
    return activity;
  }

  /**
   * The same activity as {@link #setActivity(Activity)}.
   */
  public static void setCurrentActivity(Activity currentActivity) {
    activity = currentActivity;
  }

  /**
   * The game id that install set.
   */
  public static String getGameId() {
    return RuntimeConstants.getGameId();
  }

  /**
   * The game key that install set.
   */
  public static String getGameKey() {
    return RuntimeConstants.getGameKey();
  }

  /**
   * The one Volley request queue the SDK sends through, built on first use on the application
   * context of the activity set, so no request starts threads of its own or keeps an activity.
   */
  public static synchronized RequestQueue getRequestQueue() {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
    }
    return requestQueue;
  }

  public static UserInfo getCurrentUser() {
    return currentUser;
  }

  public static void setCurrentUser(UserInfo currentUser) {
    ContextUtils.currentUser = currentUser;
  }

  public static String getExternalIp() {
    return externalIp;
  }

  public static void setExternalIp(String ip) {
    ContextUtils.externalIp = ip;
  }

  public static String getPhantomFpid() {
    return phantomFpid;
  }

  public static void setPhantomFpid(String fpid) {
    ContextUtils.phantomFpid = fpid;
  }

  public static String getSessionId() {
    return sessionId;
  }

  public static long getSessionStartTs() {
    return sessionStartTs;
  }

  public static long getSessionEndTs() {
    return sessionEndTs;
  }

  /**
   * Meaningful only after onSessionEnd for the current session. Before that, the end time is 0
   * or left over from the previous session, giving a negative or stale length.
   */
  public static long getSessionLength() {
    return sessionEndTs - sessionStartTs;
  }

  public static void onSessionStart(String uid) {
    Log.i(LOG_TAG, "Session started");

    currentUser = new UserInfo(uid, null);

    // Zero-padded on the left. For example, gameId "123" and uid "45" give "000123" and
    // "000000000045", so the id is "a000123000000000045" followed by the start millis. Longer
    // values are not truncated.
    String paddingGameId = String.format("%6s", getGameId()).replace(' ', '0');
    String paddingUid = String.format("%12s", uid).replace(' ', '0');
    sessionStartTs = System.currentTimeMillis();
    sessionId = String.format("a%s%s%d", paddingGameId, paddingUid, sessionStartTs);
  }

  /**
   * Requires a current user first. Missing keys are passed on as null. isPaidUser is true only
   * for the exact string "1". The keys are those the Unity bridge sends.
   */
  public static void onUserInfoUpdate(Map<String, String> userInfo) {
    String gameServerId = userInfo.get("serverId");
    String gameUserId = userInfo.get("userId");
    String gameUserName = userInfo.get("userName");
    String level = userInfo.get("userLevel");
    String vipLevel = userInfo.get("userVipLevel");

    boolean isPaidUser = false;
    if (userInfo.containsKey("isPaidUser") && "1".equals(userInfo.get("isPaidUser"))) {
      isPaidUser = true;
    }

    currentUser.update(gameUserId, gameUserName, level, gameServerId, vipLevel, isPaidUser);
    Log.i(LOG_TAG, "User information updated");
  }

  public static void onSessionEnd() {
    Log.i(LOG_TAG, "Session end");
    sessionEndTs = System.currentTimeMillis();
  }

  /**
   * FLAG_FULLSCREEN is read only on the first call, which needs an activity to be set. Later calls
   * return the cached flag even if the activity or its window changes.
   */
  public static boolean isFullScreen() {
    if (!called) {
      fullScreenFlag =
          (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
      called = true;
    }

    return fullScreenFlag;
  }
}
