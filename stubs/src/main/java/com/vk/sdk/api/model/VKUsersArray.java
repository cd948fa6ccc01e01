package com.vk.sdk.api.model;

/**
 * Stand-in for the VK SDK's VKUsersArray: a list of users.
 */
public class VKUsersArray extends VKList<VKApiUserFull> {
}
