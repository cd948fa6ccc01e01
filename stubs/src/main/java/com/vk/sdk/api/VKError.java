package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's VKError: why a login or a request failed.
 */
public class VKError {

    private final String errorMessage;

    /** An error with its message. */
    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError: " + errorMessage;
    }
}
