/*
 * Records a network change as a network_switch event whose properties hold the previous and
 * current state; a JSON error leaves them unset.
 */
package com.obterex.sdk.rum.events;

import org.json.JSONException;

public class RumAppNetworkSwitchEvent extends RumBaseEvent {
    public RumAppNetworkSwitchEvent(String sourceState, String currentState) {
        super("network_switch");

        try {
            this.properties.put("source_state", sourceState);
            this.properties.put("current_state", currentState);
        } catch (JSONException ignored) {
        }
    }
}
