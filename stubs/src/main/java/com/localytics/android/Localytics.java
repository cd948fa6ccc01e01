package com.localytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Localytics SDK's entry point (the analytics service is not rebuilt): each call
 * is recorded with what it was given (the context by its package name), so a run can show it.
 */
public final class Localytics {

    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private Localytics() {
    }

    public static void integrate(Context context, String appKey) {
        calls.add("integrate " + context.getPackageName() + " " + appKey);
    }

    public static void openSession() {
        calls.add("openSession");
    }

    public static void closeSession() {
        calls.add("closeSession");
    }

    public static void upload() {
        calls.add("upload");
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        calls.add("tagEvent " + event + " " + attributes);
    }

    /** The calls so far, oldest first, each as "method arguments". */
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
