package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the VK SDK's VKUIHelper: it keeps the activity on top, which the VK login screen
 * starts from, and hands that screen's result to VKSdk.
 */
public final class VKUIHelper {

    private static Activity topActivity;

    private VKUIHelper() {
    }

    /** The activity was created. */
    public static void onCreate(Activity activity) {
        topActivity = activity;
    }

    /** The activity was resumed. */
    public static void onResume(Activity activity) {
        topActivity = activity;
    }

    /** The activity was destroyed. */
    public static void onDestroy(Activity activity) {
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    /** An activity result, which ends a login when it is the login screen's. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == VKSdk.REQUEST_CODE) {
            VKSdk.onAuthorizeResult(resultCode, data);
        }
    }

    static Activity getTopActivity() {
        return topActivity;
    }
}
