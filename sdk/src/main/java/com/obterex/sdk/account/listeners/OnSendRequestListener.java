/*
 * Callback for an account-server request: the parsed JSON response on success, an ObterexError
 * otherwise.
 */
package com.obterex.sdk.account.listeners;

import com.obterex.sdk.ObterexError;

import org.json.JSONObject;

/**
 * OnSendRequestListener
 */
public abstract class OnSendRequestListener {
    abstract public void onSuccess(JSONObject resp);
    abstract public void onError(ObterexError error);
}
