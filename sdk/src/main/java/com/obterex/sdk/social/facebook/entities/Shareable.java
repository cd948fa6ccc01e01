/*
 * Common view of share entities: each returns its Facebook SDK ShareContent.
 */
package com.obterex.sdk.social.facebook.entities;

import com.facebook.share.model.ShareContent;

public interface Shareable {
    ShareContent getShareableEntity();
}
