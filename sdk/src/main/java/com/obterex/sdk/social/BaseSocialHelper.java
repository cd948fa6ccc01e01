package com.obterex.sdk.social;

import android.content.Intent;

import com.obterex.sdk.ObterexCallback;

import org.json.JSONObject;

/**
 * Base for social login helpers. ObterexSocial loads subclasses by name and forwards lifecycle
 * callbacks to them; the lifecycle hooks do nothing unless overridden.
 */
public abstract class BaseSocialHelper {
    /**
     * helper config JSONObject
     */
    protected JSONObject helperConfig;

    /**
     * indicate if this helper has been initialized
     */
    protected boolean initialized;

    public abstract void initialize(JSONObject helperConfig) throws Exception;

    public abstract String getPlatformName();

    public abstract void login(final ObterexCallback obterexCallback);

    public abstract void logout();

    public abstract boolean isUserLoggedIn();

    /**
     * Get helper's name
     *
     * @return name of the helper
     */
    public String getHelperName() {
        String helperName = this.getClass().getSimpleName();
        // Every occurrence of "Obterex" or "Helper" is removed, then the result is lowercased:
        // ObterexFooHelper becomes "foo".
        return helperName.replaceAll("Obterex|Helper", "").toLowerCase();
    }

    /**
     * Get helper's config
     *
     * @return helper's config
     */
    public JSONObject getHelperConfig() {
        return this.helperConfig;
    }

    /**
     * Check if the helper is initialized
     *
     * @return initialization status
     */
    public boolean isHelperInitialized() {
        return this.initialized;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
