package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager: the login manager and the dialogs register a
 * handler for the request code of the activity they start, and the host's activity result,
 * handed to onActivityResult, goes to the handler of its code.
 */
public final class CallbackManager {

    /** Gets the result of an activity started for a result. */
    public interface ResultHandler {
        /** The activity's result. */
        void onActivityResult(int resultCode, Intent data);
    }

    /** Makes callback managers. */
    public static final class Factory {
        private Factory() {
        }

        /** A new callback manager with no handlers. */
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

    private CallbackManager() {
    }

    /** Register the handler of a request code, in place of the one registered before. */
    public void register(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    /**
     * Hand an activity result to the handler of its request code.
     *
     * @return false when no handler has that code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
