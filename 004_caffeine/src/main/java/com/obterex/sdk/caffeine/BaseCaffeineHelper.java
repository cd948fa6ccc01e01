package com.obterex.sdk.caffeine;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCaffeineHelper {
    protected boolean initialized;

    protected JSONObject helperConfig;

    /**
     * Receives the config object stored under this helper's lowercased adapter name in the module
     * config.
     */
    public abstract void initialize(JSONObject helperConfig)
            throws JSONException;

    public boolean isHelperInitialized() {
        return initialized;
    }

    /**
     * Get the helper config.
     */
    public JSONObject getHelperConfig() {
        return this.helperConfig;
    }

    public abstract String getHelperName();
}
