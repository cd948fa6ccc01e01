/*
 * Callback that reports only whether a session key was judged valid.
 */
package com.obterex.sdk.account.listeners;

/**
 * OnValidateSessionKeyListener
 */
public abstract class OnValidateSessionKeyListener {
    abstract public void onComplete(boolean isValid);
}
