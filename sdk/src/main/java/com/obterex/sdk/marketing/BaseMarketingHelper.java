package com.obterex.sdk.marketing;

import org.json.JSONObject;

public abstract class BaseMarketingHelper {
    protected JSONObject helperConfig;
    protected boolean helperInitialized;

    public String getHelperName() {
        final String classSimpleName = this.getClass().getSimpleName();
        // ObterexAdjustHelper becomes "adjust". Every occurrence of either word is removed, not
        // only a prefix or a suffix.
        return classSimpleName.replaceAll("Obterex|Helper", "").toLowerCase();
    }

    public JSONObject getHelperConfig() {
        return helperConfig;
    }

    public boolean isHelperInitialized() {
        return helperInitialized;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onUserLogin() {
        return;
    }

    /**
     * The login hook the marketing module calls; it reaches helpers that override onUserLogin().
     */
    public void onUserLoggedIn() {
        onUserLogin();
    }

    /**
     * Subclasses must set helperConfig and helperInitialized themselves, because this class never
     * assigns them.
     */
    public abstract void initialize(JSONObject helperConfig) throws Exception;
}
