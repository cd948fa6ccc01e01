/*
 * Logs in, or binds the current session, through a social platform in two steps. A Social.login
 * call through ObterexSdk with the type's social_type returns a uid, an access token and an
 * optional email. These go into the inherited requestParams as platform_id, platform_email and
 * access_token, and buildLoginParams and sendRequest post them to the account server. The server's
 * fpid, session_key and expiry then activate ObterexSession, and login and bind each end in one
 * ObterexAccount success or failure callback. requestParams is shared state that each step adds
 * to, with "method" put before the social call.
 */
package com.obterex.sdk.account;

import android.os.Bundle;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.listeners.OnSendRequestListener;
import com.obterex.sdk.internal.Log;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Social login manager
 *
 */

public final class SocialLoginManager extends LoginManager {
    private static final String LOG_TAG = SocialLoginManager.class.getSimpleName();
    private static final String SOCIAL_MODULE = "social";
    private static final String SOCIAL_LOGIN = "Social.login";
    private static final String SOCIAL_LOGOUT = "Social.logout";

    /**
     * Initialize login manager with a social account type.
     * @param loginType the social account type
     */
    public SocialLoginManager(ObterexAccountType loginType) {
        // accountType is the inherited field that picks the social type, the platform prefix and
        // the login API used by every call below.
        this.accountType = loginType;
    }

    @Override
    protected void login() {
        // Put before the social call, so it is already in requestParams when that call's answer
        // adds the rest and the request is built.
        requestParams.put("method", accountType.getLoginApi());
        loginFromServer();
    }

    @Override
    protected void loginFromServer() {
        if (!ObterexSdk.isModuleEnabled(SOCIAL_MODULE)) {
            // A disabled social module is reported as UnknownAccountType, and no ObterexSdk call
            // is made.
            ObterexAccount.getInstance().onUserLoginFailed(ObterexError.UnknownAccountType);
        }
        else {
            Bundle params = new Bundle();
            params.putString("social_type", accountType.getSocialType());
            ObterexSdk.call(SOCIAL_LOGIN, params, new ObterexCallback(){
				@Override
				public void onSuccess(JSONObject resp) {
					try{
						// uid, name and access_token are required: if one is missing, a
						// JSONException is thrown and the login fails with ErrorUnspecific.
						String uid = resp.getString("uid");
						String name = resp.getString("name");
						String token = resp.getString("access_token");
						String email = "";
						if(resp.has("email"))
							email = resp.getString("email");
						// The platform id joins the platform prefix and the social uid; for
						// example, prefix p and uid 42 give "p:42".
						requestParams.put("platform_id", accountType.getSocialPlatform() + ":" + uid);
						requestParams.put("platform_email", email);
						requestParams.put("access_token", token);
		                RequestParams params = buildLoginParams();
		                // A false result reports WrongLoginParams and sends nothing.
		                if (isLoginParamsValid()) {
		                    sendRequest(params, new OnSendRequestListener() {
		                        @Override
		                        public void onSuccess(JSONObject resp) {
		                            try {
		                                String fpid = resp.getString("fpid");
		                                String sessionKey = resp.getString("session_key");
		                                // The outer email is reassigned, so this inner class
		                                // cannot capture it; the value is read back from
		                                // requestParams instead.
		                                String email = requestParams.get("platform_email");
		                                long sessionExpireIn = 0;
		                                // A missing or JSON-null session_expire_in leaves the
		                                // offset at 0, so the expiry becomes the current time.
		                                if (resp.has("session_expire_in") && !resp.isNull("session_expire_in")) {
		                                    sessionExpireIn = resp.getLong("session_expire_in");
		                                }
		                                // The offset is added to the current milliseconds; for
		                                // example, an offset of 3600000 at time T gives T +
		                                // 3600000.
		                                sessionExpireIn = System.currentTimeMillis() + sessionExpireIn;
		                                ObterexSession.getInstance().activate(fpid, sessionKey, email, LoginStrategy.FromServer, accountType, sessionExpireIn);
		                                ObterexSession.getInstance().setSnsName(name);
		                                ObterexAccount.getInstance().onUserLoginSuccess();
		                            } catch (JSONException e) {
		                                ObterexAccount.getInstance().onUserLoginFailed(ObterexError.FailedToParseAccountResponse);
		                            }
		                        }

		                        @Override
		                        public void onError(ObterexError error) {
		                            // Server errors pass through unchanged, while errors from the
		                            // social call are logged and replaced by ErrorUnspecific.
		                            ObterexAccount.getInstance().onUserLoginFailed(error);
		                        }
		                    });
		                } else {
		                    ObterexAccount.getInstance().onUserLoginFailed(ObterexError.WrongLoginParams);
		                }
					}
					catch(JSONException e){
						ObterexAccount.getInstance().onUserLoginFailed(ObterexError.ErrorUnspecific);
					}
				}

				@Override
				public void onError(ObterexError error) {
			        Log.e(LOG_TAG, "{SocialLoginManager.loginFromServer()} --> Error: " + error.getErrorMsg());
			        ObterexAccount.getInstance().onUserLoginFailed(ObterexError.ErrorUnspecific);
				}});
        }
    }

    @Override
    protected boolean isLoginParamsValid() {
        // platform_email is not required, and only the presence of the keys is tested, not their
        // values.
        return requestParams.containsKey("platform_id") &&
                requestParams.containsKey("access_token");
    }

    /**
     * Binds a social account to the logged-in session. It puts the current fpid beside the login
     * API, then runs the same social call and server request as login, without the
     * isLoginParamsValid check, and ends in onBindAccountSuccess or onBindAccountFailed.
     */
    public void bindAccount() {
        requestParams.put("method", accountType.getLoginApi());
        requestParams.put("fpid", ObterexSession.getInstance().getFpid());
        Bundle params = new Bundle();
        params.putString("social_type", accountType.getSocialType());
        ObterexSdk.call(SOCIAL_LOGIN, params, new ObterexCallback(){
			@Override
			public void onSuccess(JSONObject resp) {
				try{
					String uid = resp.getString("uid");
					String token = resp.getString("access_token");
					// Email is optional, as in login: "" when the social response has none.
					String email = resp.optString("email");
					requestParams.put("platform_id", accountType.getSocialPlatform() + ":" + uid);
					requestParams.put("platform_email", email);
					requestParams.put("access_token", token);
                    RequestParams params = buildLoginParams();
                    sendRequest(params, new OnSendRequestListener() {
                        @Override
                        public void onSuccess(JSONObject resp) {
                            try {
                                String fpid = resp.getString("fpid");
                                String sessionKey = resp.getString("session_key");
                                // session_expire_in is required here; like login, it is added to
                                // the current milliseconds.
                                long expires = System.currentTimeMillis() + resp.getLong("session_expire_in");

                                // The session is activated again with the server's fpid and key
                                // under the bound type; the SNS name is not set on this path.
                                ObterexSession.getInstance().activate(fpid, sessionKey, email, LoginStrategy.FromServer, accountType, expires);
                                ObterexAccount.getInstance().onBindAccountSuccess();
                            } catch (JSONException e) {
                                Log.e(LOG_TAG, "{SocialLoginManager.doBindAccount()} --> Error: " + e.getMessage());
                                ObterexAccount.getInstance().onBindAccountFailed(ObterexError.ErrorUnspecific);
                            }
                        }

                        @Override
                        public void onError(ObterexError error) {
                            Log.e(LOG_TAG, "{SocialLoginManager.doBindAccount()} --> Error: " + error);
                            ObterexAccount.getInstance().onBindAccountFailed(error);
                        }
                    });
				}
				catch(JSONException e){
					ObterexAccount.getInstance().onBindAccountFailed(ObterexError.ErrorUnspecific);
				}
			}

			@Override
			public void onError(ObterexError error) {
				// Errors from the social call become ErrorUnspecific without logging, while server
				// errors in the inner listener are logged and passed on.
				ObterexAccount.getInstance().onBindAccountFailed(ObterexError.ErrorUnspecific);
			}});
    }

    /**
     * Fire-and-forget: Social.logout is called with no callback, and ObterexSession is not touched
     * here.
     */
    public void socialLogout() {
        Bundle params = new Bundle();
        params.putString("social_type", accountType.getSocialType());
        ObterexSdk.call(SOCIAL_LOGOUT, params);
    }
}
