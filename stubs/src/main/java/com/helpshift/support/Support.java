package com.helpshift.support;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the Helpshift SDK's Support API (a support service, not rebuilt), with only the
 * members the SDK calls: it keeps the language and user it is given, and each show opens the
 * stand-in support screen with what it was given.
 */
public final class Support {

    private static final Support instance = new Support();

    private Support() {
    }

    /** The one Support instance, which Core.init binds. */
    public static Support getInstance() {
        return instance;
    }

    /** Keeps the SDK's language. */
    public static void setSDKLanguage(String language) {
        SupportScreen.keep("language", language);
    }

    /** Keeps the user's identifier. */
    public static void setUserIdentifier(String userIdentifier) {
        SupportScreen.keep("user_id", userIdentifier);
    }

    /** Opens the conversation screen with the given config. */
    public static void showConversation(Activity activity, Map<String, Object> config) {
        SupportScreen.show(activity, "conversation", config);
    }

    /** Opens the FAQ screen with the given config. */
    public static void showFAQs(Activity activity, Map<String, Object> config) {
        SupportScreen.show(activity, "faqs", config);
    }
}
