/*
 * Records one outgoing HTTP call as a service_monitoring event: the service name, URL, status
 * text, latency, and request and response sizes go into properties, and a JSON error skips the
 * remaining fields.
 */
package com.obterex.sdk.rum.events;

import org.json.JSONException;

public class RumServiceMonitoringEvent extends RumBaseEvent {
    public RumServiceMonitoringEvent(String serviceName, String httpUrl, String httpStatus, int httpLatency, int requestSize, int responseSize) {
        super("service_monitoring");
        try {
            this.properties.put("service_name", serviceName);
            this.properties.put("http_url", httpUrl);
            this.properties.put("http_status", httpStatus);
            this.properties.put("http_latency", httpLatency);
            this.properties.put("request_size", requestSize);
            this.properties.put("response_size", responseSize);
        } catch (JSONException ignored) {
        }
    }
}
