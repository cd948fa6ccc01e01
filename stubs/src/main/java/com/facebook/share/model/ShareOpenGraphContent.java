package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's ShareOpenGraphContent: a story, an action with the name of
 * the property shown in its preview.
 */
public final class ShareOpenGraphContent extends ShareContent {

    private final String previewPropertyName;
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(Builder builder) {
        this.previewPropertyName = builder.previewPropertyName;
        this.action = builder.action;
    }

    /** Builds a story. */
    public static final class Builder {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        /** Set the name of the property shown in the preview. */
        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        /** Set the action. */
        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        /** The story. */
        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
