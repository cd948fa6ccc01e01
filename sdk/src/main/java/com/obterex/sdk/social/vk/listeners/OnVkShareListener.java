package com.obterex.sdk.social.vk.listeners;

import com.obterex.sdk.ObterexError;

/**
 * Callbacks for a wall share. onProgress is optional, with an empty default body.
 */
public abstract class OnVkShareListener {

    /**
     * Callback which will be executed at success share action.
     *
     * @param postId id of created post on wall
     */
    public abstract void onSuccess(String postId);

    /**
     * Occurs error on share action
     *
     * @param error caused error
     */
    public abstract void onError(ObterexError error);

    /**
     * Need to realize progressbar's showing
     */
    public void onProgress() {}

}
