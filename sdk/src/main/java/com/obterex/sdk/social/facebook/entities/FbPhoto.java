package com.obterex.sdk.social.facebook.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.obterex.sdk.internal.Validator;

/**
 * Wraps a SharePhotoContent holding one photo, built once when build() runs.
 */
public class FbPhoto implements Shareable {

    private final SharePhotoContent sharePhotoContent;

    private FbPhoto(Builder builder) {

        // A set bitmap takes precedence; imageLocalPath is read only when bitmap is null.
        Bitmap bitmap = builder.bitmap;
        String imageLocalPath = builder.imageLocalPath;

        // At least one image source is required, either a bitmap or a local file path.
        Validator.isTrue(bitmap != null || imageLocalPath != null,
                "bitmap != null || imageLocalPath != null");

        // Without an explicit bitmap, load it from the local file.
        if (bitmap == null) {
            // BitmapFactory returns null for a missing or undecodable file, and that null is
            // passed on.
            bitmap = BitmapFactory.decodeFile(imageLocalPath);
        }

        // userGenerated is false unless set; imageUrl and caption may be null.
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .setImageUrl(builder.imageUrl)
                .setUserGenerated(builder.userGenerated)
                .setCaption(builder.imageCaption)
                .build();

        this.sharePhotoContent = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build();
    }

    @Override
    public ShareContent getShareableEntity() {
        return sharePhotoContent;
    }

    public final static class Builder {

        private Bitmap bitmap;
        private Uri imageUrl;
        private boolean userGenerated;
        private String imageLocalPath;
        private String imageCaption;

        /**
         * The bitmap for the photo to share.
         */
        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /**
         * The url for the photo to share.
         */
        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = Uri.parse(imageUrl);
            return this;
        }

        /**
         * Indicate whether this photo is representative of a user-generated content.
         */
        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        /**
         * The path to the image file, used when no bitmap is set.
         */
        public Builder setImageLocalPath(String path) {
            this.imageLocalPath = path;
            return this;
        }

        /**
         * The caption for the photo to share.
         */
        public Builder setCaption(String caption) {
            this.imageCaption = caption;
            return this;
        }

        public FbPhoto build() {
            return new FbPhoto(this);
        }
    }
}
