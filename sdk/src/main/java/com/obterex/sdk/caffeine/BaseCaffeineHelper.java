package com.obterex.sdk.caffeine;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCaffeineHelper {
    protected boolean helperInitialized;

    protected JSONObject helperConfig;

    /**
     * Receives the config object stored under this helper's lowercased adapter name in the module
     * config.
     */
    public abstract void initialize(JSONObject helperConfig)
            throws JSONException;

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    /**
     * Get the helper config.
     */
    public JSONObject getHelperConfig() {
        return this.helperConfig;
    }

    /**
     * The helper's name: its class's simple name without "Obterex" and "Helper", lower-cased
     * (ObterexGcmHelper gives "gcm").
     */
    public String getHelperName() {
        String classSimpleName = this.getClass().getSimpleName();
        return classSimpleName.replaceAll("Obterex|Helper", "").toLowerCase();
    }
}
