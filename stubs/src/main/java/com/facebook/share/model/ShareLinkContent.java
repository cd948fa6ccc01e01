package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's ShareLinkContent: a link with its title, description and image.
 */
public final class ShareLinkContent extends ShareContent {

    private final String contentDescription;
    private final String contentTitle;
    private final Uri contentUrl;
    private final Uri imageUrl;

    private ShareLinkContent(Builder builder) {
        this.contentDescription = builder.contentDescription;
        this.contentTitle = builder.contentTitle;
        this.contentUrl = builder.contentUrl;
        this.imageUrl = builder.imageUrl;
    }

    /** Builds a link. */
    public static final class Builder {
        private String contentDescription;
        private String contentTitle;
        private Uri contentUrl;
        private Uri imageUrl;

        /** Set the description. */
        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        /** Set the title. */
        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        /** Set the link. */
        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /** Set the image's address. */
        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /** The link content. */
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
