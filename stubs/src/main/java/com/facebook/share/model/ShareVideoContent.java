package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's ShareVideoContent: the video of a post.
 */
public final class ShareVideoContent extends ShareContent {

    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        this.video = builder.video;
    }

    /** Builds video content. */
    public static final class Builder {
        private ShareVideo video;

        /** Set the video. */
        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        /** The video content. */
        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
