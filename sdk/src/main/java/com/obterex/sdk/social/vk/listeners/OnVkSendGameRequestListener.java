package com.obterex.sdk.social.vk.listeners;

import com.obterex.sdk.ObterexError;

/**
 * Callbacks for sending a game request. onProgress is optional, with an empty default body.
 */
public abstract class OnVkSendGameRequestListener {

    /**
     * Callback which will be executed at success send request.
     *
     * @param requestId returned id of the request
     */
    public abstract void onSuccess(String requestId);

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
