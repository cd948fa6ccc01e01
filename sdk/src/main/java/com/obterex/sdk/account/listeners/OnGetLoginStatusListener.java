package com.obterex.sdk.account.listeners;

import com.obterex.sdk.account.ObterexAccountStatus;

/**
 * OnGetLoginStatusListener
 */
public abstract class OnGetLoginStatusListener {
    /**
     * (Override this method)Called when the login status is ready
     * @param status The current login status
     */
    abstract public void onComplete(ObterexAccountStatus status);
}
