/*
 * Base for the passport login flows, all of which post to the passport client API and send each
 * outcome either to a listener or to the ObterexAccount singleton. Static helpers fetch and cache
 * the sign-in methods the server allows, restore a cached session and log out. An instance's flow
 * is buildLoginParams, then the subclass's isLoginParamsValid check, then sendRequest. A success
 * activates ObterexSession with the returned fpid and session key before ObterexAccount is told.
 * Each POST first goes through addSignature, so the Authorization header can be set on the client.
 */
package com.obterex.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.listeners.OnLoginFromCacheListener;
import com.obterex.sdk.account.listeners.OnRetrieveAccountTypesListener;
import com.obterex.sdk.account.listeners.OnSendRequestListener;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.internal.RuntimeConstants;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply login() and isLoginParamsValid() and fill requestParams; the accountType field
 * is what a server login stores in the session. The cached sign-in list is static, so every
 * subclass and instance shares it.
 */
public abstract class LoginManager {
    private static final String LOG_TAG = LoginManager.class.getSimpleName();

    /// Variables
    private static List<ObterexAccountType> availableAccountTypes;
    /**
     * Parameters a subclass collects: buildLoginParams starts each request from them, and
     * loginFromServer reads the "email" entry, which is null when absent.
     */
    protected Map<String, String> requestParams = new HashMap<String, String>();
    protected ObterexAccountType accountType;

    /// Methods
    public static void getAvailableAccountTypes(final OnRetrieveAccountTypesListener onRetrieveAccountTypesListener) {
        Log.i(LOG_TAG, "{LoginManager.getAvailableAccountTypes()}");
        // After one successful fetch, the cached list is returned with no request and is never
        // refreshed. A fetch that fails before the list is built leaves the cache null, so the
        // next call asks the server again.
        if (availableAccountTypes != null) {
            onRetrieveAccountTypesListener.onSuccess(availableAccountTypes);
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("game_id", RuntimeConstants.getGameId());
        requestParams.put("method", "retrieve_signin_methods");

        AsyncHttpClient client = new AsyncHttpClient();
        // Signing has to happen before post, because the signature is attached as a header on this
        // client.
        addSignature(client, requestParams);

        client.post(RuntimeConstants.getPassportClientApiUri(),
                requestParams,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // A missing status or data object throws JSONException, which is
                            // reported as FailedToParseAccountResponse, the same as a non-success
                            // status.
                            int status = response.getInt("status");
                            if (status == ObterexAccount.RESPONSE_STATUS_SUCCESS) {
                                Log.i(LOG_TAG, "{LoginManager.getAvailableAccountTypes()} --> Response: " + response);
                                JSONArray typesArr = response.getJSONObject("data").getJSONArray("signin_methods");
                                if (typesArr == null) {
                                    onRetrieveAccountTypesListener.onError(ObterexError.FailedToParseAccountResponse);
                                    return;
                                }

                                // The list is stored in the static field before it is filled, so
                                // the cache refers to it from here on, even if a later element
                                // fails to parse.
                                availableAccountTypes = new ArrayList<>();
                                for (int i = 0; i < typesArr.length(); i++) {
                                    // Types that fromString maps to null are logged and left out
                                    // instead of failing the whole response.
                                    ObterexAccountType accountType = ObterexAccountType.fromString(typesArr.getString(i));
                                    if (accountType == null) {
                                        Log.i(LOG_TAG, "{LoginManager.getAvailableAccountType()} --> Error: Unrecognized account type.");
                                        continue;
                                    }

                                    // The four social types are kept only when their helper module
                                    // is enabled, and every other recognized type is added
                                    // directly. For example, a list naming Express and Facebook,
                                    // with social.facebook disabled, yields just Express.
                                    String helperName = "";
                                    if (accountType.equals(ObterexAccountType.Facebook)) {
                                        helperName = "social.facebook";
                                    } else if (accountType.equals(ObterexAccountType.VK)) {
                                        helperName = "social.vk";
                                    } else if (accountType.equals(ObterexAccountType.WeChat)) {
                                        helperName = "social.wechat";
                                    } else if (accountType.equals(ObterexAccountType.GooglePlus)) {
                                        helperName = "social.googleplus";
                                    } else {
                                        availableAccountTypes.add(accountType);
                                        continue;
                                    }

                                    if (ObterexSdk.isModuleHelperEnabled(helperName)) {
                                        availableAccountTypes.add(accountType);
                                    }
                                }

                                // The listener receives the cached list itself, so any change it
                                // makes is seen by later callers.
                                onRetrieveAccountTypesListener.onSuccess(availableAccountTypes);
                            } else {
                                onRetrieveAccountTypesListener.onError(ObterexError.FailedToParseAccountResponse);
                            }
                        } catch (JSONException e) {
                            onRetrieveAccountTypesListener.onError(ObterexError.FailedToParseAccountResponse);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        onRetrieveAccountTypesListener.onError(ObterexError.FailedToConnectToAccountServer);
                    }
                }
        );
    }

    /**
     * Returns null until a fetch has succeeded; no request is made here.
     */
    public static List<ObterexAccountType> getCachedAccountTypes() {
        return availableAccountTypes;
    }

    public static boolean isUserLoggedIn() {
        ObterexSession session = ObterexSession.getInstance();
        return session.isActive();
    }

    /**
     * The session is deactivated before ObterexAccount is notified, so the logout callbacks it
     * runs already see no logged-in user.
     */
    public static void logout() {
        // Logout from SocialNetwork if needed.
        ObterexSession session = ObterexSession.getInstance();

        // Only a session whose account type has a social type triggers the SNS logout;
        // deactivation follows in every case.
        if (session.getAccountType() != null && session.getAccountType().getSocialType() != null) {
            new SocialLoginManager(session.getAccountType()).socialLogout();
        }

        // Update ObterexSession
        session.deactivate();

        // Update ObterexAccount
        ObterexAccount.getInstance().onUserLogout();
    }

    public static void loginFromCache(final OnLoginFromCacheListener onLoginFromCacheListener) {
        ObterexSession.restoreLocalSession(onLoginFromCacheListener);
    }

    protected void loginFromServer() {
        // Parameters are built before validation. When the subclass check fails, the login ends as
        // WrongLoginParams, and no dialog is shown and no request is sent.
        RequestParams requestParams = buildLoginParams();
        if (!isLoginParamsValid()) {
            ObterexAccount.getInstance().onUserLoginFailed(ObterexError.WrongLoginParams);
            return;
        }

        sendRequest(requestParams, new OnSendRequestListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // fpid and session_key are required: if either is missing, the JSONException
                    // path reports FailedToParseAccountResponse and no session is activated.
                    String fpid = response.getString("fpid");
                    String sessionKey = response.getString("session_key");
                    // The email comes from the collected parameters, not from the response, and is
                    // null for flows that never set it.
                    String email = LoginManager.this.requestParams.get("email");

                    long expireIn = 0;
                    // session_expire_in is optional, and when it is absent or JSON null, expireIn
                    // stays 0, so expires equals the current time. Because it is added to
                    // System.currentTimeMillis, it is treated as milliseconds: 3,600,000 at time T
                    // gives T + 3,600,000.
                    if (response.has("session_expire_in") && !response.isNull("session_expire_in")) {
                        expireIn = response.getLong("session_expire_in");
                    }
                    long expires = System.currentTimeMillis() + expireIn;
                    // The session is activated before ObterexAccount is told, because
                    // onUserLoginSuccess reads the fpid and account type from it.
                    ObterexSession.getInstance().activate(fpid, sessionKey, email, LoginStrategy.FromServer, accountType, expires);

                    // Confirm to ObterexAccount to update UserInfo and callback
                    ObterexAccount.getInstance().onUserLoginSuccess();
                } catch (JSONException e) {
                    ObterexAccount.getInstance().onUserLoginFailed(ObterexError.FailedToParseAccountResponse);
                }
            }

            @Override
            public void onError(ObterexError error) {
                // Server error codes and connection failures pass straight through as the login
                // failure.
                ObterexAccount.getInstance().onUserLoginFailed(error);
            }
        });
    }

    protected void sendRequest(RequestParams requestParams, final OnSendRequestListener onSendRequestListener) {
        // The dialog is built on the activity from ContextUtils, so an activity must be current
        // whenever a request is sent.
        final ProgressDialog progressDialog = new ProgressDialog(ContextUtils.getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        addSignature(client, requestParams);

        client.post(RuntimeConstants.getPassportClientApiUri(),
                requestParams,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            // Only the data object reaches the listener. If it is missing,
                            // getJSONObject throws and the listener gets
                            // FailedToParseAccountResponse instead.
                            if (status == ObterexAccount.RESPONSE_STATUS_SUCCESS) {
                                onSendRequestListener.onSuccess(response.getJSONObject("data"));
                                // On each outcome the dialog is dismissed only after the listener
                                // has run, so it stays up during the callback.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                // A non-success status must carry an integer error field, which
                                // ObterexError.fromInt maps; without that field, the parse error
                                // is reported.
                                int errorCode = response.getInt("error");
                                ObterexError accountError = ObterexError.fromInt(errorCode);
                                onSendRequestListener.onError(accountError);
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onSendRequestListener.onError(ObterexError.FailedToParseAccountResponse);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // HTTP failures reported through this overload all become
                        // FailedToConnectToAccountServer, whatever the status code.
                        onSendRequestListener.onError(ObterexError.FailedToConnectToAccountServer);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
        );
    }

    public RequestParams buildLoginParams() {
        Activity activity = ContextUtils.getActivity();
        // The request starts from the subclass's entries; the local variable shadows the field, so
        // the field is reached through this.
        RequestParams requestParams = new RequestParams(this.requestParams);
        // A language the subclass already set wins; otherwise the language code of the default
        // locale is used.
        if (!requestParams.has("l")) {
            requestParams.put("l", Locale.getDefault().getLanguage());
        }

        // Each device identifier is sent only when it could be read, and a null one leaves its key
        // out.
        String imei = DeviceUtils.getDeviceId(activity);
        if (imei != null) {
            requestParams.put("imei", imei);
        }

        String androidId = DeviceUtils.getAndroidId();
        if (androidId != null) {
            requestParams.put("android_id", androidId);
        }

        String macAddr = DeviceUtils.getMacAddress(activity);
        if (macAddr != null) {
            requestParams.put("mac", macAddr);
        }

        // The guid needs both identifiers and is keyed by their concatenation, so android id "a1"
        // and MAC "m2" give the key "a1m2".
        if (androidId != null && macAddr != null) {
            requestParams.put("guid", LocalStorageUtils.retrieveOrCreateGUID(androidId + macAddr));
        }

        // game_id is put last, so it replaces any game_id the subclass put in the map.
        requestParams.put("game_id", RuntimeConstants.getGameId());
        return requestParams;
    }

    /**
     * The entry point each flow implements; ObterexAccount creates a manager and calls this
     * method.
     */
    protected abstract void login();

    /**
     * Checked by loginFromServer after the parameters are built, and before anything is sent.
     */
    protected abstract boolean isLoginParamsValid();

    private static void addSignature(AsyncHttpClient client, RequestParams params) {
        // The header is added only when the passport API version is "3"; with any other version
        // the request is sent without it.
        if (!RuntimeConstants.getPassportApiVersion().equals("1") && RuntimeConstants.getPassportApiVersion().equals("3")) {
            // The signature covers the string form of the parameters as they are at this call, so
            // both callers add nothing to them afterwards.
            String signature = RequestParamsBuilder.generateSignatureV3(params.toString());
            client.addHeader("Authorization", signature);
        }
    }
}
