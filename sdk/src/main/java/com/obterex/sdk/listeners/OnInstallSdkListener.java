/*
 * Callback base for install results; each method does nothing until a subclass overrides it.
 */
package com.obterex.sdk.listeners;

import com.obterex.sdk.ObterexError;

import org.json.JSONObject;

public class OnInstallSdkListener {
  public void onSuccess(JSONObject result) {};
  public void onError(ObterexError error) {};
  public void onProgress() {};
}
