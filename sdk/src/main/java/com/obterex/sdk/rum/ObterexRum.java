/*
 * Exposes one shared RUM module that turns app and network happenings into events and passes them
 * to a single RumEventQueue. initialize reads the required config strings, builds the queue and
 * marks the module ready. Every other method uses that queue, so initialize must have succeeded
 * first. The event helpers build an event and call trace, which comes back through traceEvent into
 * the queue. On pause, a background event is traced and the queue is saved; on resume, the queue
 * is restored before a foreground event is traced.
 */
package com.obterex.sdk.rum;

import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.rum.events.RumAppBackgroundEvent;
import com.obterex.sdk.rum.events.RumAppForegroundEvent;
import com.obterex.sdk.rum.events.RumAppNetworkSwitchEvent;
import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.rum.events.RumServiceMonitoringEvent;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONObject;

public class ObterexRum extends BaseModule {
    private static final String LOG_TAG = ObterexRum.class.getSimpleName();
    private static final ObterexRum instance = new ObterexRum();

    private RumEventQueue eventQueue;

    public static ObterexRum getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        if (isModuleInitialized()) {
            return;
        }

        // getString throws when a key is missing, so initialization stops before initialized is
        // set, and a later call can try again.
        String rumAppId = moduleConfig.getString("rum_app_id");
        String rumAppTag = moduleConfig.getString("rum_app_tag");
        String rumAppKey = moduleConfig.getString("rum_app_key");
        String rumVersion = moduleConfig.getString("rum_version");
        String logServerUrl = moduleConfig.getString("log_server_url");

        // A threshold of 1 makes the queue send each event as soon as it is added.
        int cacheThreshold = 1;
        if (moduleConfig.has("cache_threshold")) {
            cacheThreshold = moduleConfig.getInt("cache_threshold");
        }

        NetworkChangeReceiver.initialize(ContextUtils.getCurrentActivity());

        eventQueue = new RumEventQueue(rumAppId, rumAppTag, rumAppKey, rumVersion, logServerUrl, cacheThreshold);

        this.moduleConfig = moduleConfig;
        this.initialized = true;
    }

    public void flush() {
        eventQueue.forceFlush();
    }

    public void traceEvent(RumBaseEvent event) {
        eventQueue.add(event);
    }

    public void traceServiceMonitoring(String serviceName, String httpUrl, String httpStatus, int httpLatency, int requestSize, int responseSize) {
        new RumServiceMonitoringEvent(serviceName, httpUrl, httpStatus, httpLatency, requestSize, responseSize).trace();
    }

    public void onNetworkChange(String sourceState, String currentState) {
        Log.i(LOG_TAG, "Network changed: " + sourceState + "-->" + currentState);
        new RumAppNetworkSwitchEvent(sourceState, currentState).trace();
    }

    @Override
    public void onPause() {
        new RumAppBackgroundEvent().trace();
        eventQueue.save();
    }

    @Override
    public void onResume() {
        eventQueue.restore();
        new RumAppForegroundEvent().trace();
    }
}
