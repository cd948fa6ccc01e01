/*
 * Receives the result of a Google+ profile fetch; onProgress is an optional no-op hook.
 */
package com.obterex.sdk.social.googleplus.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.ObterexSocialUser;

public abstract class OnGpGetUserDataListener {
  public abstract void onSuccess(ObterexSocialUser userProfile);
  public abstract void onError(ObterexError error);
  public void onProgress() {}
}
