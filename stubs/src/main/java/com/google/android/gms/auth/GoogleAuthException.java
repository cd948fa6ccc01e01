package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' GoogleAuthException: a token that can't be given.
 */
public class GoogleAuthException extends Exception {

    /** An exception with a message. */
    public GoogleAuthException(String message) {
        super(message);
    }
}
