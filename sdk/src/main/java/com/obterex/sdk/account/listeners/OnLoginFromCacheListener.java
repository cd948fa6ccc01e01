/*
 * Callback that reports only whether login from the cache succeeded.
 */
package com.obterex.sdk.account.listeners;

/**
 * OnLoginFromCacheListener
 */
public abstract class OnLoginFromCacheListener {
    abstract public void onComplete(boolean success);
}
