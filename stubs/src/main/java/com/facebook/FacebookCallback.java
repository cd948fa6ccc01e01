package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback: the outcome of a login, share or game
 * request.
 */
public interface FacebookCallback<RESULT> {

    /** The action succeeded. */
    void onSuccess(RESULT result);

    /** The user cancelled the action. */
    void onCancel();

    /** The action failed. */
    void onError(FacebookException error);
}
