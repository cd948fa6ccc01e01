package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.helpshift.support.Support;
import com.helpshift.support.SupportScreen;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Helpshift SDK's Core (a support service, not rebuilt), with only the members
 * the SDK calls. It keeps what it is given, which the stand-in support screen shows; a push it is
 * handed opens that screen.
 */
public final class Core {

    private static Support apiProvider;

    private Core() {
    }

    /** Binds the API provider (Support) before install. */
    public static void init(Support provider) {
        apiProvider = provider;
    }

    /** Keeps the app's key, domain, app id and install config. */
    public static void install(Application application, String apiKey, String domain, String appId,
                               Map<String, Object> config) {
        SupportScreen.keep("api_provider", apiProvider == null ? null : apiProvider.getClass().getSimpleName());
        SupportScreen.keep("api_key", apiKey);
        SupportScreen.keep("domain", domain);
        SupportScreen.keep("app_id", appId);
        SupportScreen.keep("install_config", String.valueOf(config));
    }

    /** Keeps the device's push token. */
    public static void registerDeviceToken(Context context, String deviceToken) {
        SupportScreen.keep("device_token", deviceToken);
    }

    /** Opens the support screen for a push, with the push's extras. */
    public static void handlePush(Context context, Intent intent) {
        Map<String, Object> push = new HashMap<String, Object>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                push.put(key, String.valueOf(extras.get(key)));
            }
        }
        SupportScreen.show(context, "push", push);
    }
}
