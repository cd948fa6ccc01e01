/*
 * Permission request callback: success or error required; onProgress is an optional no-op hook.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

public abstract class OnFbAskPermissionListener {

    public abstract void onSuccess();
    public abstract void onError(ObterexError error);

    public void onProgress() { }
}
