package com.obterex.sdk.caffeine;

import org.json.JSONObject;

public abstract class BaseCaffeineHelper {
    protected JSONObject helperConfig;
    protected boolean helperInitialized;

    public abstract void initialize(JSONObject config) throws Exception;

    public String getHelperName() {
        String classSimpleName = this.getClass().getSimpleName();
        return classSimpleName.replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return this.helperConfig;
    }

    public boolean isHelperInitialized() {
        return this.helperInitialized;
    }

}
