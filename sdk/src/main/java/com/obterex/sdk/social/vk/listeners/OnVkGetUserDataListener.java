package com.obterex.sdk.social.vk.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.ObterexSocialUser;

/**
 * Callbacks for a VK user data request. Only onSuccess and onError must be implemented, and
 * onProgress defaults to a no-op.
 */
public abstract class OnVkGetUserDataListener {

    /**
     * Callback which will be executed with data of vk user at success case
     *
     * @param social object containing data of vk user.
     */
    public abstract void onSuccess(ObterexSocialUser social);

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
