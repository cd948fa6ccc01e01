package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Chartboost SDK's entry point (the ad service is not rebuilt): each call is
 * recorded with what it was given (the activity by its class name), so a run can show it.
 */
public final class Chartboost {

    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        record("startWithAppId", activity, " " + appId + " " + appSignature);
    }

    public static void onCreate(Activity activity) {
        record("onCreate", activity, "");
    }

    public static void onStart(Activity activity) {
        record("onStart", activity, "");
    }

    public static void onStop(Activity activity) {
        record("onStop", activity, "");
    }

    public static void onPause(Activity activity) {
        record("onPause", activity, "");
    }

    public static void onResume(Activity activity) {
        record("onResume", activity, "");
    }

    private static void record(String method, Activity activity, String rest) {
        calls.add(method + " " + (activity == null ? null : activity.getClass().getSimpleName()) + rest);
    }

    /** The calls so far, oldest first, each as "method activityClass arguments". */
    public static List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<String>(calls);
        }
    }

    /** Forget the calls so far. */
    public static void clearCalls() {
        calls.clear();
    }
}
