package com.obterex.sdk.account.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexSession;

/**
 * OnAutoLoginListener
 */
public abstract class OnAutoLoginListener {
    /**
     * (Override this method) Called after the player logged in successfully.
     * @param session the user's current session information
     */
    abstract public void onSuccess(ObterexSession session);

    /**
     * (Override this method) Called when auto login failed
     * @param error Contains an error code and an error message.
     */
    abstract public void onError(ObterexError error);
}
