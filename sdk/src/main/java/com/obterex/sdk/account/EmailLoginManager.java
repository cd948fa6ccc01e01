/*
 * Runs email sign-in, signup, password reset and account binding against the server for one email
 * and password, which the constructor stores in the inherited requestParams. Each operation first
 * writes a "method" entry into requestParams, then builds and sends the request, and hands the
 * outcome to ObterexAccount's singleton callbacks. Signup and bind both send "signup"; bind also
 * carries the current session's fpid. On success they activate ObterexSession from the response,
 * while reset only reports the returned fpid.
 */
package com.obterex.sdk.account;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.listeners.OnSendRequestListener;
import com.obterex.sdk.internal.Log;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmailLoginManager extends LoginManager {

    private static final String LOG_TAG = EmailLoginManager.class.getSimpleName();

    public EmailLoginManager(String email, String password) {
        this.accountType = ObterexAccountType.Email;
        requestParams.put("email", email);
        requestParams.put("password", password);
    }

    @Override
    protected void login() {
        // The login API name comes from the Email account type, not from a fixed string.
        requestParams.put("method", accountType.getLoginApi());
        loginFromServer();
    }

    @Override
    protected boolean isLoginParamsValid() {
        return requestParams.containsKey("email") && requestParams.containsKey("password");
    }

    public void signup() {
        requestParams.put("method", "signup");
        RequestParams params = buildLoginParams();
        sendRequest(params, new OnSendRequestListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Parse signup response.
                    String fpid = response.getString("fpid");
                    String sessionKey = response.getString("session_key");
                    String email = requestParams.get("email");
                    // A missing or JSON-null "session_expire_in" leaves this at 0, so the session
                    // expires at the current time.
                    long expiresIn = 0L;
                    if (response.has("session_expire_in") && !response.isNull("session_expire_in")) {
                        expiresIn = response.getLong("session_expire_in");
                    }
                    // The server value is added to the current time in milliseconds, e.g. 3600000
                    // gives an expiry one hour from now.
                    long expires = System.currentTimeMillis() + expiresIn;
                    // Activate server-side session.
                    ObterexSession.getInstance().activate(fpid, sessionKey, email, LoginStrategy.FromServer, ObterexAccountType.Email, expires);
                    // A successful signup finishes the same way as a login, through the login
                    // success callbacks.
                    ObterexAccount.getInstance().onUserLoginSuccess();
                } catch (JSONException e) {
                    // A response without "fpid" or "session_key" ends as a login failure with a
                    // parse error.
                    ObterexAccount.getInstance().onUserLoginFailed(ObterexError.FailedToParseAccountResponse);
                }
            }

            @Override
            public void onError(ObterexError error) {
                ObterexAccount.getInstance().onUserLoginFailed(error);
            }
        });
    }

    /**
     * Results go to the reset window and the delegate. The result handler is not called and no
     * session changes.
     */
    public void resetPassword() {
        // The request carries the email; the password may be null when the call comes from
        // ObterexAccount.resetPassword(email).
        requestParams.put("method", "reset_password");
        RequestParams params = buildLoginParams();
        sendRequest(params, new OnSendRequestListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String fpid = response.getString("fpid");
                    ObterexAccount.getInstance().onResetPasswordSuccess(fpid);
                } catch (JSONException e) {
                    ObterexAccount.getInstance().onResetPasswordFailed(ObterexError.FailedToParseAccountResponse);
                }
            }

            @Override
            public void onError(ObterexError error) {
                Log.e(LOG_TAG, "{EmailLoginManager.resetPassword()} --> Error: " + error);
                ObterexAccount.getInstance().onResetPasswordFailed(error);
            }
        });
    }

    public void bindAccount() {
        requestParams.put("method", "signup");
        // Binding needs the fpid of the session already logged in.
        requestParams.put("fpid", ObterexSession.getInstance().getFpid());
        RequestParams params = buildLoginParams();
        sendRequest(params, new OnSendRequestListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String fpid = response.getString("fpid");
                    String sessionKey = response.getString("session_key");
                    // As in signup, a missing or null expiry counts as 0.
                    long expiresIn = response.optLong("session_expire_in");
                    long expires = System.currentTimeMillis() + expiresIn;
                    // Activate server-side session.
                    ObterexSession.getInstance().activate(fpid, sessionKey, requestParams.get("email"), LoginStrategy.FromServer, accountType, expires);
                    ObterexAccount.getInstance().onBindAccountSuccess();
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "{EmailLoginManager.doBindAccount()} --> Error: " + e.getMessage());
                    // Parse failures here report ErrorUnspecific, unlike signup, which reports
                    // FailedToParseAccountResponse.
                    ObterexAccount.getInstance().onBindAccountFailed(ObterexError.ErrorUnspecific);
                }
            }

            @Override
            public void onError(ObterexError error) {
                Log.e(LOG_TAG, "{EmailLoginManager.bindAccount()} --> Error: " + error);
                ObterexAccount.getInstance().onBindAccountFailed(error);
            }
        });
    }



}
