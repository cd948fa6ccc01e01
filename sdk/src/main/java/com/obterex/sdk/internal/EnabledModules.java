/*
 * Holds the enabled SDK modules keyed by string and fans out user, payment and activity lifecycle
 * events to each of them. Every method loops over the map's entries and calls the hook of the same
 * name on each module, passing the arguments unchanged.
 */
package com.obterex.sdk.internal;

import android.content.Intent;

import com.obterex.sdk.BaseModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EnabledModules extends HashMap<String, BaseModule> {
    public void onNewUser(String uid) {
        // HashMap gives no ordering, so modules receive events in no fixed order. An exception
        // thrown by one module ends the loop, and the modules after it miss the event.
        for (Map.Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onNewUser(uid);
        }
    }

    public void onUserLogin(String uid) {
        for (Map.Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onUserLogin(uid);
        }
    }

    public void onUserLogout() {
        for (Map.Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onUserLogout();
        }
    }

    public void onUserInfoUpdate(Map<String, String> userInfo) {
        for (Map.Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onUserInfoUpdate(userInfo);
        }
    }

    /**
     * The same purchaseData object is handed to every module, so a change one module makes to it
     * is seen by the modules called after it.
     */
    public void onPayment(String productId, String orderId, String throughCargo, JSONObject purchaseData) {
        for (Map.Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onPayment(productId, orderId, throughCargo, purchaseData);
        }
    }

    public void onStart() {
        for (Map.Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onStart();
        }
    }

    public void onResume() {
        for (Map.Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onResume();
        }
    }

    public void onPause() {
        for (Map.Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onPause();
        }
    }

    public void onStop() {
        for (Map.Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onStop();
        }
    }

    public void onDestroy() {
        for (Map.Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Map.Entry<String, BaseModule> entry : entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }
}
