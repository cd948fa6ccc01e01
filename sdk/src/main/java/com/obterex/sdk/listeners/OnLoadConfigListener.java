package com.obterex.sdk.listeners;

import com.obterex.sdk.ObterexError;

import org.json.JSONObject;

/**
 * This class is to wrap a listener to receive configuration loading events.
 * 
 */
abstract public class OnLoadConfigListener {
  /**
   * Empty defaults, so a subclass handles only the events it cares about.
   */
  public void onSuccess(JSONObject configSet) {};
  public void onError(ObterexError error) {};
  public void onProgress() {};
}
