package com.vk.sdk.api.model;

/**
 * Stand-in for the VK SDK's VKWallPostResult: the id of the post made.
 */
public class VKWallPostResult {

    /** The post's id. */
    public int post_id;
}
