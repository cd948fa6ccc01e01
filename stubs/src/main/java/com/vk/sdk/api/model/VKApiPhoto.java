package com.vk.sdk.api.model;

/**
 * Stand-in for the VK SDK's VKApiPhoto: a photo's id and its owner's.
 */
public class VKApiPhoto {

    /** The photo's id. */
    public int id;
    /** The owner's id. */
    public int owner_id;
}
