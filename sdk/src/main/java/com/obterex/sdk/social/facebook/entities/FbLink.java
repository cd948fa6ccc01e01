/*
 * Wraps a Facebook SDK ShareLinkContent that is built once from values collected by the nested
 * Builder, and hands it out through Shareable. Setters on the Builder only store values and return
 * the same builder for chaining. build() passes the builder to the private constructor, which
 * copies every field into the SDK builder in one step, so later changes to the Builder do not
 * affect an FbLink already built.
 */
package com.obterex.sdk.social.facebook.entities;

import android.net.Uri;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class FbLink implements Shareable {

    private final ShareLinkContent content;

    /**
     * Private, so instances come only from Builder.build(); any field never set on the builder
     * reaches the SDK builder as null.
     */
    private FbLink(Builder builder) {

        this.content = new ShareLinkContent.Builder()
                .setContentDescription(builder.description)
                .setContentTitle(builder.title)
                .setContentUrl(builder.contentUrl)
                .setImageUrl(builder.imageUrl)
                .build();
    }

    @Override
    public ShareContent getShareableEntity() {
        return content;
    }

    public final static class Builder {

        private String description;
        private String title;
        private Uri contentUrl;
        private Uri imageUrl;

        /**
         * The description of the shared link.
         */
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }
        /**
         * The title of the shared link.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        /**
         * The link to share.
         */
        public Builder setUrl(String url) {
            // The string is parsed to a Uri here, so the builder keeps the parsed form rather than
            // the original text.
            this.contentUrl = Uri.parse(url);
            return this;
        }
        /**
         * The URI for an image associated with the link.
         */
        public Builder setImageUrl(String url) {
            this.imageUrl = Uri.parse(url);
            return this;
        }

        public FbLink build() {
            return new FbLink(this);
        }
    }
}
