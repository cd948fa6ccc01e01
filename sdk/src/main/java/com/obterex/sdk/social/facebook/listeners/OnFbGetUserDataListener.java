/*
 * User data callback: onSuccess gets an ObterexSocialUser, onError an ObterexError; onProgress
 * does nothing unless overridden.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.ObterexSocialUser;

public abstract class OnFbGetUserDataListener {

    public void onProgress() { }

    public abstract void onSuccess(ObterexSocialUser user);
    public abstract void onError(ObterexError error);
}
