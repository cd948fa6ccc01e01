package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's ShareVideo: a video file on the device.
 */
public final class ShareVideo {

    private final Uri localUrl;

    private ShareVideo(Builder builder) {
        this.localUrl = builder.localUrl;
    }

    /** Builds a video. */
    public static final class Builder {
        private Uri localUrl;

        /** Set the video file's address on the device. */
        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        /** The video. */
        public ShareVideo build() {
            return new ShareVideo(this);
        }
    }
}
