package com.obterex.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.obterex.sdk.internal.UserInfo;

import java.util.Map;

/**
 * Process-wide static state with no synchronization. It is shared by the utils classes and
 * wrappers.
 */
public class ContextUtils {
    private static final String LOG_TAG = ContextUtils.class.getSimpleName();
    private static Activity currentActivity;

    private static String gameId;
    private static String gameKey;
    private static String externalIp;
    private static UserInfo currentUser;
    private static String sessionId;
    private static long sessionStartTs;
    private static long sessionEndTs;
    private static String phantomFpid;

    /**
     * Must run before ConfigUtils or LocalStorageUtils are used, since both read the activity and
     * game credentials from here.
     */
    public static void initialize(Activity currentActivity, String gameId, String gameKey) {
        ContextUtils.currentActivity = currentActivity;
        ContextUtils.gameId = gameId;
        ContextUtils.gameKey = gameKey;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getGameKey() {
        return gameKey;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        ContextUtils.currentActivity = currentActivity;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo userInfo) {
        currentUser = userInfo;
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

        currentUser = new UserInfo(uid);

        // Zero-padded on the left. For example, gameId "123" and uid "45" give "000123" and
        // "000000000045", so the id is "a000123000000000045" followed by the start millis. Longer
        // values are not truncated.
        String paddingGameId = String.format("%6s", gameId).replace(' ', '0');
        String paddingUid = String.format("%12s", uid).replace(' ', '0');
        sessionStartTs = System.currentTimeMillis();
        sessionId = String.format("a%s%s%d", paddingGameId, paddingUid, sessionStartTs);
    }

    /**
     * Requires onSessionStart first, otherwise currentUser is null. Missing keys are passed on as
     * null. isPaidUser is true only for the exact string "true".
     */
    public static void onUserInfoUpdate(Map<String, String> userInfo) {
        String uid = userInfo.get("uid");
        String email = userInfo.get("email");
        String gameServerId = userInfo.get("gameServerId");
        String gameUserId = userInfo.get("gameUserId");
        String gameUserName = userInfo.get("gameUserName");
        String level = userInfo.get("level");
        String vipLevel = userInfo.get("vipLevel");

        boolean isPaidUser = false;
        if (userInfo.containsKey("isPaidUser") && "true".equals(userInfo.get("isPaidUser"))) {
            isPaidUser = true;
        }

        currentUser.update(uid, email, gameServerId, gameUserId, gameUserName, level, vipLevel, isPaidUser);
        Log.i(LOG_TAG, "User information updated");
    }

    public static void onSessionEnd() {
        Log.i(LOG_TAG, "Session end");
        sessionEndTs = System.currentTimeMillis();
    }
}
