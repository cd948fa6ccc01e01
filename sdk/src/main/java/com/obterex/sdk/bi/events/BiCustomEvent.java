/*
 * Event whose payload comes from the caller: each key of props is copied into the inherited
 * properties after the base constructor has set its own, so a caller key such as "device"
 * overwrites the base value.
 */
package com.obterex.sdk.bi.events;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BiCustomEvent extends BiBaseEvent {

    public BiCustomEvent(String eventName, EventTag eventTag,
                         JSONObject props) {
        super(eventName, eventTag);
        Iterator<String> it = props.keys();
        while (it.hasNext()) {
            String k = it.next();
            try {
                this.properties.put(k, props.get(k));
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Same copy as above, with the tag fixed to EventTag.Custom; props must be non-null because
     * its keys are iterated directly.
     */
    public BiCustomEvent(String eventName,
                         JSONObject props) {
        super(eventName, EventTag.Custom);
        Iterator<String> it = props.keys();
        while (it.hasNext()) {
            String k = it.next();
            try {
                this.properties.put(k, props.get(k));
            } catch (JSONException e) {
            }
        }
    }
}
