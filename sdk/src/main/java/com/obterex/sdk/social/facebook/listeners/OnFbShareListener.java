/*
 * Share callback: onSuccess gets the post id, onError an ObterexError; onProgress is optional.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

public abstract class OnFbShareListener {

    public abstract void onSuccess(String postId);
    public abstract void onError(ObterexError error);

    public void onProgress() { }
}
