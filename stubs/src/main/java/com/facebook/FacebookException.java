package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException: a failed login, request or share.
 */
public class FacebookException extends RuntimeException {

    /** An exception with a message. */
    public FacebookException(String message) {
        super(message);
    }
}
