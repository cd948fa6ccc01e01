package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

/**
 * Stand-in for the VK SDK's VKImageParameters: the format an image is uploaded in.
 */
public class VKImageParameters {

    private final Bitmap.CompressFormat format;
    private final float quality;

    private VKImageParameters(Bitmap.CompressFormat format, float quality) {
        this.format = format;
        this.quality = quality;
    }

    /** PNG. */
    public static VKImageParameters pngImage() {
        return new VKImageParameters(Bitmap.CompressFormat.PNG, 1f);
    }

    /** JPEG of a quality from 0 to 1. */
    public static VKImageParameters jpgImage(float quality) {
        return new VKImageParameters(Bitmap.CompressFormat.JPEG, quality);
    }
}
