package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK SDK 1.3.x VKSdkListener: the events of a VK login.
 */
public abstract class VKSdkListener {

    /** A captcha must be solved. */
    public abstract void onCaptchaError(VKError captchaError);

    /** The token has expired. */
    public abstract void onTokenExpired(VKAccessToken expiredToken);

    /** The user denied the access, or the login failed. */
    public abstract void onAccessDenied(VKError authorizationError);

    /** A token given by the VK app was accepted. */
    public abstract void onAcceptUserToken(VKAccessToken token);

    /** A login gave a new token. */
    public abstract void onReceiveNewToken(VKAccessToken newToken);

    /** The token was renewed. */
    public abstract void onRenewAccessToken(VKAccessToken token);
}
