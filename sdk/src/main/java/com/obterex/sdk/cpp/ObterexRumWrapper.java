/*
 * Gives static access to service-monitoring tracing by forwarding every measurement unchanged to
 * the ObterexRum singleton.
 */
package com.obterex.sdk.cpp;

import com.obterex.sdk.rum.ObterexRum;

public class ObterexRumWrapper {

	public static void traceServiceMonitoring(String serviceName, String httpUrl, String httpStatus,
	int httpLatency, int requestSize, int responseSize) {
		ObterexRum.getInstance().traceServiceMonitoring(
				serviceName,
				httpUrl,
				httpStatus,
				httpLatency,
				requestSize,
				responseSize);
	}

}
