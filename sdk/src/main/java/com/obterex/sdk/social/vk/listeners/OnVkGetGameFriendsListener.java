package com.obterex.sdk.social.vk.listeners;

import com.obterex.sdk.ObterexError;

import org.json.JSONArray;

/**
 * Callbacks for a game friends request. onProgress is optional and does nothing unless overridden.
 */
public abstract class OnVkGetGameFriendsListener {

    /**
     * Callback which will be executed with friends at success case
     *
     * @param friends array of game friends.
     */
    public abstract void onSuccess(JSONArray friends);

    /**
     * Occurs error
     *
     * @param error caused error
     */
    public abstract void onError(ObterexError error);

    /**
     * Need to realize progressbar's showing
     */
    public void onProgress() {}

}
