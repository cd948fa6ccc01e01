package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's SharePhotoContent: the photos of a post.
 */
public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        this.photos = new ArrayList<SharePhoto>(builder.photos);
    }

    /** Builds photo content. */
    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        /** Add a photo. */
        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        /** The photo content. */
        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
