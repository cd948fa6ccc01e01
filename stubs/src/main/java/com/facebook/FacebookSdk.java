package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK 4.x entry point: it keeps the application's context and its
 * Facebook application id.
 */
public final class FacebookSdk {

    private static Context applicationContext;
    private static String applicationId;

    private FacebookSdk() {
    }

    /** Start the SDK with the application's context. */
    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The Facebook application id set last, or null. */
    public static String getApplicationId() {
        return applicationId;
    }

    /** Set the Facebook application id. */
    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** The application's label, as its package manager gives it. */
    public static String getApplicationName() {
        return applicationContext.getApplicationInfo()
                .loadLabel(applicationContext.getPackageManager()).toString();
    }
}
