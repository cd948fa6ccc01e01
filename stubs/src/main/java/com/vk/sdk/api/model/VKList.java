package com.vk.sdk.api.model;

import java.util.ArrayList;

/**
 * Stand-in for the VK SDK's VKList: a list of API models.
 */
public class VKList<T> extends ArrayList<T> {
}
