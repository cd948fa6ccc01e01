/*
 * Enumerates the SDK's error conditions, each pairing an int code with a fixed message. As the
 * section comments say, the codes are grouped in ranges by source: 64–69 for SDK setup, 1101–1126
 * for accounts, 1200–1208 for login, the 2000s for social platforms, the 3000s for payment and
 * in-app billing, and 9999 as a fallback. fromInt maps a numeric code back to its constant, and
 * toJsonString turns a constant into JSON text that carries both its code and its message.
 */
package com.obterex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObterexError codes and messages.
 * You can pass ObterexError.ErrorXXXX to an error callback, and later resolve to either an
 * int or a detailed human readable message.
 */
public enum ObterexError {
    /**
     * ErrorNone carries code 0 and stands for the no-error case; fromInt(0) returns it.
     */
    ErrorNone(0, "No error"),

    // 1. SDK error
    SdkNotInstall(64, "Failed to install"),
    FailedToConnectToConfigServer(65, "Failed to connect to config server"),
    InvalidConfigRequestData(66, "Config server request data failed"),
    FailedToParseConfig(67, "Parse config failed"),
    InvalidConfigData(68, "Invalid configuration"),
    ReflectionError(69, "Reflection error"),

    // 1.1 Passport error
    WrongSignature(1101, "Wrong signature"),
    /**
     * Several constants share one message text: for example, 1113, 1114, 1115 and 1119 all read
     * "Failed to reset password". Callers that must tell these apart should compare getIntValue
     * rather than the message.
     */
    FailedCreateID(1102, "There was a server error when creating your Obterex ID), please try again later"),
    WrongGameID(1103, "Incorrect game ID"),
    WrongEmail(1104, "Please input the correct email address"),
    WrongPassword(1105, "Password format is wrong"),
    WrongGUID(1106, "Incorrect GUID"),
    EmailExisted(1107, "This account already exists, please input an unique email address"),
    FailedCreateAccount(1108, "There was a server error when creating your account), please try again later"),
    AccountBound(1109, "This Obterex ID has already been bound"),
    EmailNotFound(1110, "There is no account with this email address"),
    LoginFailed(1111, "Your email or password is incorrect"),
    PasswordLength(1112, "Password must be 6~20 characters"),
    FailedResetPassword(1113, "Failed to reset password"),
    WrongResetPasswordToken(1114, "Failed to reset password"),
    EmptyResetPasswordToken(1115, "Failed to reset password"),
    PasswordNotChanged(1116, "The new password cannot be the same as the old password"),
    FailedChangePassword(1117, "Failed to change password"),
    FailedAccountNotFound(1118, "There is no account with this email address"),
    FailedResetPasswordEmail(1119, "Failed to reset password"),
    FailedWrongGameSetting(1120, "Wrong game settings"),
    FailedResetPasswordTemp(1121, "Failed to reset temp password"),
    EmptyFPID(1122, "Please give a valid FPID"),
    WrongPlatformId(1123, "Facebook ID is not correct"),
    FailedToBindWithSocialID(1124, "failed to bind with facebook"),
    ReachLoginLimit(1125, "Reach register limit"),
    EmailTooLong(1126, "Email address is too long"),


    // 1.2 Login error
    UnknownAccountType(1200, "Unknown account type"),
    UserNotLoggedIn(1201, "User is not logged in"),
    UserAlreadyLoggedIn(1202, "User has already logged in"),
    LoginInProgress(1203, "Please wait until the previous login process completes"),
    WrongLoginParams(1204, "Invalid login parameters"),
    FailedLoginAccount(1205, "Login failed"),
    AccountBoundToOther(1206, "Bind account failed"),
    FailedToConnectToAccountServer(1207, "Failed to connect obterex passport server"),
    FailedToParseAccountResponse(1208, "Failed to parse the response from obterex passport server"),

    // 2.1 Wechat error
    WechatClientIssue(2000, "WeChat: Client error"),
    WechatUserCancel(2001, "WeChat: User cancelled action"),
    WechatLoginFailed(2002, "WeChat: User login failed"),
    WechatDiffId(2003, "WeChat: Inconsistent WeChat accounts"),
    WechatNotInWhiteList(2004, "WeChat: Not in White List"),
    WechatAccountBoundToOther(2005, "WeChat: Obterex ID is already bound to another account"),
    WechatGetUserDataFailed(2006, "WeChat: Get user data failed"),
    WechatException(2007, "WeChat: Undefined exception"),
    WechatGetFriendsDataFailed(2008, "WeChat: Get friends data failed"),


    // 2.2 Facebook errors
    FacebookNotLoggedIn(2100, "Facebook user not logged in"),
    FacebookLoginFailed(2101, "Facebook user login failed"),
    FacebookGetUserDataFailed(2102, "Facebook failed to get user data"),
    FacebookSendRequestError(2103, "Facebook Failed to send game request"),
    FacebookUserCanceledAction(2104, "Facebook user canceled the action"),
    FacebookException(2105, "Facebook exception"),
    FacebookAccountBoundToOther(2106, "Facebook has been bound to another account"),
    FacebookGetFriendsDataFailed(2107, "Facebook failed to get game friends"),
    FacebookNeedUserFriendsPermission(2108, "Facebook need user_friends permission"),

    // 2.3 VK errors
    VkNotLoggedIn(2200, "VK user not logged in"),
    VkLoginFailed(2201, "VK user login failed"),
    VkCaptchaError(2202, "VK captcha error"),
    VkAccessDenied(2203, "VK access denied"),
    VkAcceptUserTokenFailed(2204, "VK failed to accept user token"),
    VkReceiveNewTokenFailed(2205, "VK failed to receive new token"),
    VkRenewTokenFailed(2206, "VK failed to renew token"),
    VkException(2207, "VK exception"),
    VkUserCanceledAction(2208, "VK user canceled the action"),
    VkGetUserDataFailed(2209, "VK failed to get user data"),
    VkAccountBoundToOther(2210, "VK has been bound to another account"),
    VkGetFriendsDataFailed(2211, "VK failed to get game friends"),

    // 2.4 Google plus errors
    GooglePlusCurrentPersonIsNull(2300, "Google Plus current person is null"),
    GooglePlusGetAccessTokenFailed(2301, "Google Plus failed to get access token"),
    GooglePlusConnectionFailed(2302, "Google Plus connection failed"),
    GooglePlusAccountBoundToOther(2303, "Google Plus failed to get game friends"),

    // 3. Payment error
    FailedToConnectPaymentServer(3000, "Failed to submit data to obterex payment server"),
    InvalidPaymentRequestData(3001, "xxx"),
    FailedToParsePaymentResponse(3002, "xxx"),
    PaymentResponseError(3003, "xxx"),

    // 4. Google IAB errors
    InitGoogleIabFailed(3100, "Failed to initialize Google IAB"),
    GoogleIabFailedToBuy(3101, "Failed to buy product via Google IAB"),
    GoogleAccountNotConfigured(3102, "Google account is not configured"),
    GoogleIabFailedToConsume(3103, "Failed to consume product via Google IAB"),

    // 5. Unknown error
    ErrorUnspecific(9999, "Unspecific error");

    /**
     * Cached result of values(), filled on the first fromInt call. values() builds a new array on
     * every call, so reusing one array saves that copy on later lookups.
     */
    private static ObterexError[] values = null;
    private int errorCode;
    private String errorMsg;

    /**
     * Enum constructors are implicitly private, so the only code and message pairs that exist are
     * the constants declared above. Both fields are set only here.
     */
    ObterexError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getIntValue() {
        return this.errorCode;
    }

    /**
     * Does a linear search over all constants in declaration order. For example, fromInt(1105)
     * returns WrongPassword, and fromInt(12345), which no constant carries, returns
     * ErrorUnspecific. The result is never null, so callers need no null check.
     */
    public static ObterexError fromInt(int intValue) {
        if (values == null) {
            values = ObterexError.values();
        }

        // This is the default result when the loop finds no match.
        ObterexError error = ErrorUnspecific;
        for (ObterexError value : values) {
            if (value.getIntValue() == intValue) {
                error = value;
                // Stops at the first match. Every listed code is distinct, so the first match is
                // the only one.
                break;
            }
        }

        return error;
    }

    /**
     * Returns the fixed English text given in the constant's declaration.
     */
    public String getErrorMsg() {
        return this.errorMsg;
    }

    /**
     * Get the error message to display to the user.
     *
     * @return the error message; currently the same as getErrorMsg().
     */
    public String getLocalizedErrorMsg() {
        return this.errorMsg;
    }

    /**
     * The error as a JSON object's text, as the Unity and C++ bridges send it to their hosts.
     *
     * @return {"code": the int code, "message": the message}.
     */
    public String toJsonString() {
        // put returns the same JSONObject, so the calls chain. For ErrorNone, the result holds
        // code 0 and message "No error".
        try {
            return new JSONObject().put("code", errorCode).put("message", errorMsg).toString();
        } catch (JSONException e) {
            // put throws JSONException only for a null key or a non-finite number, and neither can
            // occur here. The checked exception is rewrapped as an unchecked one, so the method
            // declares no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
