package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api: the name of an API a client uses, such as Plus.API.
 */
public final class Api {

    private final String name;

    /** An API by name. */
    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
