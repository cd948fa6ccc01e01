/*
 * Callback pair reporting a sent game request's id, or an error.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

public interface OnFacebookSendGameRequestListener {
    void onSuccess(String requestId);
    void onError(ObterexError error);
}
