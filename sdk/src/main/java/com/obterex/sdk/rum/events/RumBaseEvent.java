/*
 * Builds the common shape of every RUM event: identifying attributes plus a properties object that
 * subclasses extend. The constructor reads the app id and version from RumEventQueue's static
 * settings, and device, session and user data from utility classes. trace hands the event to the
 * ObterexRum singleton, whose queue stores the string that toString produces.
 */
package com.obterex.sdk.rum.events;

import android.app.Activity;
import android.util.Log;

import com.obterex.sdk.UserInfo;
import com.obterex.sdk.rum.ObterexRum;
import com.obterex.sdk.rum.RumEventQueue;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RumBaseEvent {
    private static final String LOG_TAG = RumBaseEvent.class.getSimpleName();

    protected String eventName;
    protected JSONObject attributes;
    protected JSONObject properties;

    public RumBaseEvent(String eventName) {
        this.eventName = eventName;

        Activity currentActivity = ContextUtils.getCurrentActivity();
        UserInfo userInfo = ContextUtils.getCurrentUser();

        // With no current user, uid stays null, and org.json's put with a null value removes the
        // key, so user_id is absent.
        String uid = null;
        if (userInfo != null) {
            uid = userInfo.getFpid();
        }
        String gameVersionName = DeviceUtils.getGameVersionName(currentActivity);
        int gameVersionCode = DeviceUtils.getGameVersionCode(currentActivity);
        // The version name and code are joined by a dot: name 1.2 and code 5 give 1.2.5.
        String gameVersion = gameVersionName + '.' + gameVersionCode;

        attributes = new JSONObject();
        properties = new JSONObject();
        try {
            attributes.put("app_id", RumEventQueue.getAppId());
            attributes.put("data_version", RumEventQueue.getRumVersion());
            attributes.put("event", eventName);
            attributes.put("rum_id", DeviceUtils.getAndroidId(currentActivity));
            attributes.put("ts", System.currentTimeMillis() + "");
            attributes.put("session_id", ContextUtils.getSessionId());
            attributes.put("user_id", uid);

            properties.put("app_version", gameVersion);
            properties.put("device", DeviceUtils.getDeviceName());
            properties.put("os", DeviceUtils.getOsName());
            properties.put("os_version", DeviceUtils.getOsVersion());
            properties.put("ip", ContextUtils.getExternalIp());
        } catch (JSONException ignored) {
        }
    }

    public void trace() {
        Log.i(LOG_TAG, "Trace event: " + eventName);
        ObterexRum.getInstance().traceEvent(this);
    }

    @Override
    public String toString() {
        try {
            // Properties are nested under the properties key only at serialization time, so fields
            // that subclasses add after construction are included; a JSON error returns null.
            attributes.put("properties", properties);
            return attributes.toString();
        } catch (JSONException ignored) {
        }
        return null;
    }
}
