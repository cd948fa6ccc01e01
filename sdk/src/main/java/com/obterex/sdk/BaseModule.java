package com.obterex.sdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * This is the Base Class for all ObterexSdk modules.
 * This class contains common methods for all modules.
 */
public abstract class BaseModule {
    /**
     * Set by each subclass in initialize(); EnabledModules forwards callbacks only to modules
     * whose initialized flag is true.
     */
    protected JSONObject moduleConfig;
    protected boolean initialized;

    /**
     * Common method for all modules to identify themselves.
     *
     * @return A string to identify this module.
     */
    public String getModuleName() {
        return getClass().getSimpleName();
    }

    /**
     * Initialize the module with its configuration.
     *
     * @param response: JSON Object set, which contains different parts of this module. e.g. facebook module includes app id, wechat includes app key
     * @throws Exception when the configuration lacks what the module needs.
     */
    public abstract void initialize(JSONObject response) throws Exception;

    /**
     * Modules that support helpers can override this.
     *
     * @return the names of the enabled helpers, or null by default.
     */
    public ArrayList<String> getEnabledHelpers() {
        // Callers must handle null, because a module without helpers returns null rather than an
        // empty list.
        return null;
    }

    /**
     * Modules that support helpers can override this.
     *
     * @param helperName: the name of the helper
     * @return true if the helper is enabled, false by default
     */
    public boolean isHelperEnabled(String helperName) {
        return false;
    }

    /**
     * Modules that need a logged-in user return true and do their work in onUserLoggedIn().
     *
     * @return true if user login is required for this module, false by default
     */
    public boolean isUserLoginRequired() {
        return false;
    }

    /**
     * While this returns false, EnabledModules.has() reports the module as absent and none of its
     * forwarders call into it.
     */
    public boolean isModuleInitialized() {
        return initialized;
    }

    public JSONObject getModuleConfig() {
        return moduleConfig;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onUserLoggedIn() {
    }

    public void onNewUser(String uid) {
    }

    public void onUserLogin(String uid) {
    }

    public void onUserLogout() {
    }

    public void onUserInfoUpdate(Map<String, String> userInfo) {
    }

    public void onPayment(String productId, String orderId, String throughCargo, JSONObject purchaseData) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onBackPressed() {
    }
}
