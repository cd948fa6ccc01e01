package com.obterex.sdk.unity3d;

/**
 * Declares only a private static game-object name field, with no methods.
 */
public class ObterexFacebookWrapper {
    private static String gameObject;
}
