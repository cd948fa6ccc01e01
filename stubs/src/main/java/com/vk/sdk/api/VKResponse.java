package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's VKResponse: a request's answer, as text and as a model.
 */
public class VKResponse {

    /** The answer's model, or null. */
    public Object parsedModel;
    /** The answer as JSON text. */
    public String responseString;
}
