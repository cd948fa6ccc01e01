/*
 * Game request callback: onSuccess gets the request id, onError an ObterexError; onProgress is
 * optional.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

public abstract class OnFbSendGameRequestListener {

    public abstract void onSuccess(String requestId);
    public abstract void onError(ObterexError error);

    public void onProgress() { }
}
