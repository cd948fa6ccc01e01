/*
 * Callback with no arguments, run when the user center closes.
 */
package com.obterex.sdk.account.listeners;

/**
 * OnUserCenterCloseListener
 */
public abstract class OnUserCenterCloseListener {
    abstract public void onClose();
}
