package com.facebook.share.model;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's ShareOpenGraphObject: an Open Graph object's properties.
 */
public final class ShareOpenGraphObject {

    private final Bundle properties;

    private ShareOpenGraphObject(Builder builder) {
        this.properties = new Bundle(builder.properties);
    }

    /** Builds an Open Graph object. */
    public static final class Builder {
        private final Bundle properties = new Bundle();

        /** Set a property. */
        public Builder putString(String key, String value) {
            properties.putString(key, value);
            return this;
        }

        /** The object. */
        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
