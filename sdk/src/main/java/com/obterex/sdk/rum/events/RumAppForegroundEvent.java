package com.obterex.sdk.rum.events;

/**
 * Records the app coming to the foreground.
 */
public class RumAppForegroundEvent extends RumBaseEvent {
    public RumAppForegroundEvent() {
        super("foreground");
    }
}
