/*
 * Game friends callback: onSuccess gets a JSONArray, onError an ObterexError; onProgress does
 * nothing unless overridden.
 */
package com.obterex.sdk.social.facebook.listeners;

import com.obterex.sdk.ObterexError;

import org.json.JSONArray;

public abstract class OnFbGetGameFriendsListener {

    public abstract void onSuccess(JSONArray friends);
    public abstract void onError(ObterexError error);

    public void onProgress() { }

}
