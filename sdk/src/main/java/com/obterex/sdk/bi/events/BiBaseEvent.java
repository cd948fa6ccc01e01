/*
 * Builds an event as two JSON objects: attributes holds the envelope (name, app, time, session,
 * user) and properties holds the payload. The constructor fills both from the current activity,
 * user and session. Subclasses then add their own properties, and trace() passes the finished
 * event to the ObterexBi singleton. toString() nests properties inside attributes to produce the
 * serialized form, so it reflects whatever was added before it runs.
 */
package com.obterex.sdk.bi.events;

import android.app.Activity;
import android.util.Log;

import com.obterex.sdk.bi.BiEventQueue;
import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BiBaseEvent {
    private static final String LOG_TAG = BiBaseEvent.class.getSimpleName();
    protected String eventName;
    protected EventTag eventTag;
    protected JSONObject properties;
    protected JSONObject attributes;


    public BiBaseEvent(String eventName, EventTag eventTag) {
        this.eventName = eventName;
        this.eventTag = eventTag;

        Activity activity = ContextUtils.getCurrentActivity();
        UserInfo userInfo = ContextUtils.getCurrentUser();
        // uid stays null when no user is current; org.json's put removes a key given a null value,
        // so user_id is then left out rather than written as null.
        String uid = userInfo == null ? null : userInfo.getFpid();

        attributes = new JSONObject();
        properties = new JSONObject();
        try {
            attributes.put("event", eventName);
            attributes.put("app_id", BiEventQueue.getAppTag());
            attributes.put("data_version", BiEventQueue.getDataVersion());
            // Whole seconds as a string: 1234567890123 ms becomes "1234567890".
            attributes.put("ts", System.currentTimeMillis() / 1000 + "");
            attributes.put("session_id", ContextUtils.getSessionId());
            attributes.put("user_id", uid);

            // A JSONException in this block is swallowed, and any keys after the failing put stay
            // unset.
            properties.put("android_id", DeviceUtils.getAndroidId(activity));
            properties.put("device", DeviceUtils.getDeviceName());
        } catch (JSONException e) {
        }

    }

    public void trace() {
        Log.i(LOG_TAG, "Trace event: " + this.eventName);
        ObterexBi.getInstance().traceEvent(this);
    }

    public EventTag getEventTag() {
        return eventTag;
    }

    @Override
    public String toString() {
        String result = null;
        try {
            // Each call writes into attributes itself and replaces the same "properties" key, so
            // properties added later appear in the next call's output.
            attributes.put("properties", properties);
            result = attributes.toString();
        } catch (JSONException e) {
        }
        return result;
    }
}
