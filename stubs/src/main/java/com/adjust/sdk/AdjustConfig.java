package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust SDK's start settings: keeps the context, app token, environment and log
 * level it is given, for Adjust.onCreate to record.
 */
public class AdjustConfig {

    final Context context;
    final String appToken;
    final String environment;
    LogLevel logLevel;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
