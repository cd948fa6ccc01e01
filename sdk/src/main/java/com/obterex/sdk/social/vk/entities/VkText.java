/*
 * Holds a titled text post with a message, a link and an optional image for sharing as a
 * Shareable. The nested Builder collects these values and build passes it to the private
 * constructor. The constructor copies the text fields and resolves the image once, so the getters
 * only return stored values.
 */
package com.obterex.sdk.social.vk.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class VkText implements Shareable {

    private String title;
    private String message;
    private String link;
    private Bitmap bitmap;

    private VkText(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.link = builder.link;

        // An explicit bitmap wins over the path, and the path is decoded only when no bitmap was
        // given. When neither is set, bitmap stays null and getBitmap returns null.
        if (builder.image != null) {
            this.bitmap = builder.image;
        } else if (builder.imageLocalPath != null) {
            this.bitmap = BitmapFactory.decodeFile(builder.imageLocalPath);
        }
    }

    public static final class Builder {
        private String title;
        private String message;
        private String link;
        private Bitmap image;
        private String imageLocalPath;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setBitmap(Bitmap image) {
            this.image = image;
            return this;
        }

        public Builder setImageLocalPath(String imageLocalPath) {
            this.imageLocalPath = imageLocalPath;
            return this;
        }

        /**
         * Each call creates a new VkText from the builder's current values. When only a path is
         * set, every call decodes the file again.
         */
        public VkText build() {
            return new VkText(this);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return title of shareable object
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return url of shareable object
     */
    public String getLink() {
        return link;
    }
}
