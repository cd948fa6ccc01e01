package com.obterex.sdk.rum.events;

/**
 * Records the app going to the background.
 */
public class RumAppBackgroundEvent extends RumBaseEvent {
    public RumAppBackgroundEvent() {
        super("background");
    }
}
