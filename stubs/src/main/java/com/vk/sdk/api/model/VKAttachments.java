package com.vk.sdk.api.model;

import java.util.Arrays;

/**
 * Stand-in for the VK SDK's VKAttachments: the photos attached to a post.
 */
public class VKAttachments extends VKList<VKApiPhoto> {

    /** Attachments of the photos. */
    public VKAttachments(VKApiPhoto... photos) {
        addAll(Arrays.asList(photos));
    }
}
