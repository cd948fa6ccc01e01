/*
 * Keeps one process-wide registry of SDK modules keyed by name and passes Activity lifecycle, user
 * and payment events on to them. Modules are registered with add and looked up by name. Only
 * modules whose isModuleInitialized returns true receive forwarded events; a registered module
 * that is not yet initialized is skipped until its flag turns true. All state lives in one static
 * map, so every caller in the process shares it until clear empties it.
 */
package com.obterex.sdk;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Add and manage modules. Forwards lifecycle callbacks to the initialized modules.
 */
final class EnabledModules {
    private static final String LOG_TAG = EnabledModules.class.getSimpleName();

    // Modules that are already loaded from config and enabled.
    private static final HashMap<String, BaseModule> container = new HashMap<String, BaseModule>();

    /**
     * A second add with the same name replaces the earlier instance, so each name maps to at most
     * one module.
     */
    static public void add(String moduleName, BaseModule moduleInstance) {
        container.put(moduleName, moduleInstance);
    }

    /**
     * Returns null for a name that was never added, or that was dropped by clear.
     */
    static public BaseModule getModuleInstance(String moduleName) {
        return container.get(moduleName);
    }

    /**
     * Returns the map's live key view, not a copy. HashMap gives no fixed iteration order, so
     * modules receive forwarded events in no defined sequence. Adding or clearing modules while
     * one of the loops below walks this view makes HashMap throw ConcurrentModificationException.
     */
    static public Set<String> getModulesNameList() {
        return container.keySet();
    }

    /**
     * Membership is checked first, so an unknown name yields false instead of calling
     * isModuleInitialized on a null lookup result.
     */
    static public boolean has(String moduleName) {
        return container.keySet().contains(moduleName) && container.get(moduleName).isModuleInitialized();
    }

    /**
     * After this, has returns false for every name and the forwarding methods call nothing until
     * modules are added again.
     */
    static public void clear() {
        container.clear();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseModule module;
        // Every lifecycle forwarder follows this pattern: walk each registered name, fetch its
        // instance, and pass the event on only if that module reports itself initialized.
        for (String moduleName : getModulesNameList()) {
            module = getModuleInstance(moduleName);
            if (module.isModuleInitialized()) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public static void onPause() {
        BaseModule module;
        for (String moduleName : getModulesNameList()) {
            module = getModuleInstance(moduleName);
            if (module.isModuleInitialized()) {
                module.onPause();
            }
        }
    }

    public static void onResume() {
        BaseModule module;
        for (String moduleName : getModulesNameList()) {
            module = getModuleInstance(moduleName);
            if (module.isModuleInitialized())
                module.onResume();
        }
    }

    public static void onDestroy() {
        BaseModule module;

        for (String moduleName : getModulesNameList()) {
            module = getModuleInstance(moduleName);
            if (module.isModuleInitialized())
                module.onDestroy();
        }
    }

    public static void onNewIntent(Intent intent) {
        BaseModule module;

        for (String moduleName : getModulesNameList()) {
            module = getModuleInstance(moduleName);
            if (module.isModuleInitialized())
                module.onNewIntent(intent);
        }
    }

    public static void onBackPressed() {
        BaseModule module;

        for (String moduleName : getModulesNameList()) {
            module = getModuleInstance(moduleName);
            if (module.isModuleInitialized())
                module.onBackPressed();
        }
    }

    public static void onUserLoggedIn() {
        BaseModule module;

        for (String moduleName : getModulesNameList()) {
            module = getModuleInstance(moduleName);
            if (module.isModuleInitialized())
                module.onUserLoggedIn();
        }
    }

    /**
     * The user and payment forwarders use has(), which makes the same initialized check through a
     * second map lookup, so both styles skip the same modules.
     */
    public static void onNewUser(String uid) {
        for (String moduleName : getModulesNameList()) {
            if (has(moduleName))
                getModuleInstance(moduleName).onNewUser(uid);
        }
    }

    public static void onUserLogin(String uid) {
        for (String moduleName : getModulesNameList()) {
            if (has(moduleName))
                getModuleInstance(moduleName).onUserLogin(uid);
        }
    }

    public static void onUserLogout() {
        for (String moduleName : getModulesNameList()) {
            if (has(moduleName))
                getModuleInstance(moduleName).onUserLogout();
        }
    }

    public static void onUserInfoUpdate(Map<String, String> userInfo) {
        for (String moduleName : getModulesNameList()) {
            if (has(moduleName))
                getModuleInstance(moduleName).onUserInfoUpdate(userInfo);
        }
    }

    /**
     * The same purchaseData object is handed to every initialized module, so a module that
     * modifies it changes what later modules see.
     */
    public static void onPayment(String productId, String orderId, String throughCargo, JSONObject purchaseData) {
        for (String moduleName : getModulesNameList()) {
            if (has(moduleName))
                getModuleInstance(moduleName).onPayment(productId, orderId, throughCargo, purchaseData);
        }
    }
}
