package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

/**
 * Stand-in for the VK SDK's VKUploadImage: an image to upload and its format.
 */
public class VKUploadImage {

    private final Bitmap image;
    private final VKImageParameters parameters;

    /** An image to upload in a format. */
    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
        this.image = image;
        this.parameters = parameters;
    }
}
