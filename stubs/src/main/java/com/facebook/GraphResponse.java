package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the error of a Graph request, if any.
 */
public final class GraphResponse {

    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    /** The request's error, or null when it succeeded. */
    public FacebookException getError() {
        return error;
    }
}
