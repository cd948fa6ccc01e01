package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the one result code the SDK reads.
 */
public final class ConnectionResult {

    /** Google Play services is there and usable. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
