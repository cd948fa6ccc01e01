/*
 * Holds a photo and accompanying message for sharing as a Shareable, assembled through the nested
 * Builder. Callers set a bitmap or a local image path plus a message, then call build, which hands
 * the builder to the private constructor to copy its values.
 */
package com.obterex.sdk.social.vk.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class VkPhoto implements Shareable {

    private Bitmap bitmap;
    private String message;

    private VkPhoto(Builder builder) {
        this.bitmap = builder.bitmap;
        this.message = builder.message;
        // A bitmap set on the builder takes precedence, and the image path is read only when no
        // bitmap was given. The file is decoded once at build time, so getBitmap returns the
        // stored result without touching the file again.
        if (this.bitmap == null) {
            this.bitmap = BitmapFactory.decodeFile(builder.imageLocalPath);
        }
    }

    public static final class Builder {
        private Bitmap bitmap;
        private String imageLocalPath;
        private String message;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImageLocalPath(String imageLocalPath) {
            this.imageLocalPath = imageLocalPath;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public VkPhoto build(){
            return new VkPhoto(this);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getMessage() {
        return message;
    }
}
