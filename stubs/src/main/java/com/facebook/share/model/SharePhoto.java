package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's SharePhoto: a photo (a bitmap or an address) with its caption.
 */
public final class SharePhoto {

    private final Bitmap bitmap;
    private final Uri imageUrl;
    private final boolean userGenerated;
    private final String caption;

    private SharePhoto(Builder builder) {
        this.bitmap = builder.bitmap;
        this.imageUrl = builder.imageUrl;
        this.userGenerated = builder.userGenerated;
        this.caption = builder.caption;
    }

    /** Builds a photo. */
    public static final class Builder {
        private Bitmap bitmap;
        private Uri imageUrl;
        private boolean userGenerated;
        private String caption;

        /** Set the bitmap. */
        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /** Set the image's address. */
        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /** Set whether the user made the photo. */
        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        /** Set the caption. */
        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        /** The photo. */
        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
