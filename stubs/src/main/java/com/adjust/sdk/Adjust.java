package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Adjust SDK's entry point (the attribution service is not rebuilt): each call is
 * recorded with what it was given, so a run can show it.
 */
public final class Adjust {

    private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        calls.add("onCreate " + config.appToken + " " + config.environment + " " + config.logLevel);
    }

    public static void onPause() {
        calls.add("onPause");
    }

    public static void onResume() {
        calls.add("onResume");
    }

    public static void trackEvent(AdjustEvent event) {
        calls.add("trackEvent " + event.eventToken + " " + event.partnerParameters);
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
