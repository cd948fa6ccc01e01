package com.obterex.sdk.social.vk.entities;

/**
 * Marks an entity that the VK helper can share.
 */
public interface Shareable {
}
