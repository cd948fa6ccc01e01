package com.obterex.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the C++ game: loads the JNI library (stubs/src/main/c/cppgame.c, built by this
 * module) that implements the natives of the SDK's C++ bridge, and keeps what they receive.
 */
public final class CppGame {

    /** System property naming the built library; the poms set it. */
    public static final String LIBRARY_PROPERTY = "obterex.cppgame.lib";

    private static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static boolean loaded;

    private CppGame() {
    }

    /** Load the library once, from the path the system property names. */
    public static synchronized void load() {
        if (!loaded) {
            System.load(System.getProperty(LIBRARY_PROPERTY));
            loaded = true;
        }
    }

    /** Called by the library with each native's name and argument. */
    public static void record(String method, String argument) {
        received.add(method + " " + argument);
    }

    /** What the natives received so far, each as "method argument". */
    public static List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }
}
