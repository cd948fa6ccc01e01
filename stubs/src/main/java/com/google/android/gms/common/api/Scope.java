package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Scope: an OAuth 2.0 scope a client asks.
 */
public final class Scope {

    private final String scopeUri;

    /** A scope by its name or address. */
    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
