package com.obterex.sdk;

import org.json.JSONObject;

/**
 * Callback to pass events back.
 */
public abstract class ObterexCallback {
    /**
     * If the process fails, a ObterexError error code will be returned on this callback.
     *
     * @param error: error returned.
     */
    public abstract void onError(ObterexError error);

    /**
     * Called when the process is done successfully.
     *
     * @param data: JSON data returned.
     */
    public abstract void onSuccess(final JSONObject data);

    /**
     * Could be called when progress is made.
     */
    public void onProgress() {
    }
}
