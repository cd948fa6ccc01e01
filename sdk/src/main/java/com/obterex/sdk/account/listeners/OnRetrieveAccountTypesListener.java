package com.obterex.sdk.account.listeners;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccountType;

import java.util.List;

/**
 * OnRetrieveAccountTypesListener
 */
public abstract class OnRetrieveAccountTypesListener {
    /**
     * (Override this method, optional)Called before getting available login types
     */
    public void onProgress() {

    }

    /**
     * (Override this method)Called if the available login types are retrieved successfully
     * @param accountTypes: available login types
     */
    abstract public void onSuccess(List<ObterexAccountType> accountTypes);

    /**
     * (Override this method)Called if an error occurred while getting available login types
     * @param error: Contains an error code and an error message.
     */
    abstract public void onError(ObterexError error);
}
