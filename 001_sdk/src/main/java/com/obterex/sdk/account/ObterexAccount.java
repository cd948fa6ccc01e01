package com.obterex.sdk.account;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.R;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.utils.ContextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton account facade. It holds the delegate and the config flags, sends login, signup and
 * bind requests through ObterexSession, and turns session results into window updates and delegate
 * callbacks.
 */
public class ObterexAccount extends BaseModule {
    private static final String LOG_TAG = ObterexAccount.class.getSimpleName();

    private static final ObterexAccount instance = new ObterexAccount();

    private Delegate delegate;

    /**
     * Static cache of sign-in methods. The first successful getAvailableAccountTypes response
     * fills it, and later calls return it without a request for the rest of the process.
     */
    private static Set<ObterexAccountType> availableAccountTypes = null;

    private boolean enableWelcomeMessage = true;
    private boolean enableForceBinding = false;
    private boolean enableBindAccountInUserCenter = true;
    private boolean enableLogoutInUserCenter = true;
    /**
     * Default force-binding delay in milliseconds: 259,200,000 ms = 72 hours.
     */
    private long forceBindingAfterMillis = 259200000;
    /**
     * Set when a restored login is sent into the bind flow instead of completing. The next bind
     * result clears it and reports onLoginSuccess rather than a bind callback.
     */
    private boolean forceBindingFlag;

    public static ObterexAccount getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Only the first call applies; configs passed to later calls are ignored.
        if (isModuleInitialized()) return;

        if (config.has("enable_welcome_msg")) {
            this.enableWelcomeMessage = config.getBoolean("enable_welcome_msg");
        }

        if (config.has("enable_force_binding_window")) {
            this.enableForceBinding = config.getBoolean("enable_force_binding_window");

            // The delay is read only when the force-binding key is present. The config value is in
            // seconds, so 86400 becomes 86,400,000 ms.
            if (config.has("force_binding_after_seconds")) {
                this.forceBindingAfterMillis = config.getLong("force_binding_after_seconds") * 1000;
            }
        }

        if (config.has("enable_bind_account")) {
            this.enableBindAccountInUserCenter = config.getBoolean("enable_bind_account");
        }

        if (config.has("enable_logout")) {
            this.enableLogoutInUserCenter = config.getBoolean("enable_logout");
        }

        this.moduleConfig = config;
        this.initialized = true;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * A delegate is required first because the session callbacks it triggers call the delegate
     * without a null check.
     */
    public void openSession() {
        if (this.delegate == null) {
            Log.e(LOG_TAG, "Delegate not set, please call setDelegate() first.");
            return;
        }

        ObterexSession.getInstance().open();
    }

    /**
     * Shows the login window. It does nothing if a user is already active or the session has not
     * been opened.
     */
    public void login() {
        if (isUserLoggedIn()) return;

        if (!getSession().isOpened()) {
            Log.e(LOG_TAG, "Session not open, please call openSession() first().");
            return;
        }

        WindowManager.getInstance().showLogin();
    }

    public void login(final ObterexAccountType accountType) {
        login(accountType, null);
    }

    public void login(final ObterexAccountType accountType, Map<String, String> parameters) {
        if (isUserLoggedIn()) return;

        if (!getSession().isOpened()) {
            Log.e(LOG_TAG, "Session not open, please call openSession() first().");
            return;
        }

        // A null type is reported straight to the delegate, so the window manager is not told
        // about this error.
        if (accountType == null) {
            delegate.onLoginError(ObterexError.UnknownAccountType);
        } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
            // Social types first get a platform uid and token from the "Social.login" API, then
            // authenticate with them against the account server.
            Bundle arg = new Bundle();
            arg.putString("social_type", accountType.getSocialType());

            ObterexSdk.call("Social.login", arg, new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        Map<String, String> parameters = new HashMap<>();
                        parameters.put("method", accountType.getApi());
                        // Joins the short platform code and the social uid; for example, Facebook
                        // with uid "123" gives "fb:123".
                        parameters.put("platform_id", String.format("%s:%s",
                                accountType.getSocialPlatform(), data.getString("uid")));
                        parameters.put("access_token", data.getString("access_token"));

                        if (data.has("email")) {
                            parameters.put("platform_email", data.getString("email"));
                        }

                        if (data.has("name")) {
                            parameters.put("platform_name", data.getString("name"));
                        }

                        getSession().authenticate(accountType, parameters);
                    } catch (JSONException e) {
                        // A social response without uid or access_token ends as a login error.
                        onLoginError(ObterexError.ErrorUnspecific);
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    onLoginError(error);
                }
            });
        } else {
            // The caller's map is modified: "method" is added and overwrites any value the caller
            // put there.
            if (parameters == null) parameters = new HashMap<>();
            parameters.put("method", accountType.getApi());

            getSession().authenticate(accountType, parameters);
        }
    }

    /**
     * Goes through authenticate, so success is reported as a login when no user was active,
     * otherwise as a bind.
     */
    public void register(String email, String password) {
        if (!getSession().isOpened()) {
            Log.e(LOG_TAG, "Session not open, please call openSession() first().");
            return;
        }

        Map<String, String> parameters = new HashMap<>();
        parameters.put("method", "signup");
        parameters.put("email", email);
        parameters.put("password", password);

        getSession().authenticate(ObterexAccountType.Email, parameters);
    }

    /**
     * close() wipes the stored session and reaches delegate.onLogout through onLogout.
     */
    public void logout() {
        getSession().close();
    }

    public void bind() {
        if (!isUserLoggedIn()) return;

        WindowManager.getInstance().showBind();
    }

    public void bind(final ObterexAccountType accountType) {
        bind(accountType, null);
    }

    /**
     * Binding reuses authenticate while a user is active, which is why authenticate reports the
     * result as a bind. Express is never a bind target.
     */
    public void bind(final ObterexAccountType accountType, Map<String, String> parameters) {
        if (!isUserLoggedIn()) return;

        if (accountType == null || accountType.equals(ObterexAccountType.Express)) {
            delegate.onBindAccountError(ObterexError.ErrorUnspecific);
        } else if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
            Bundle arg = new Bundle();
            arg.putString("social_type", accountType.getSocialType());

            ObterexSdk.call("Social.login", arg, new ObterexCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        Map<String, String> parameters = new HashMap<>();
                        parameters.put("method", accountType.getApi());
                        // The current fpid names the account the new credential is attached to.
                        parameters.put("fpid", getSession().getFpid());
                        parameters.put("platform_id", String.format("%s:%s",
                                accountType.getSocialPlatform(), data.getString("uid")));
                        parameters.put("access_token", data.getString("access_token"));

                        if (data.has("email")) {
                            parameters.put("platform_email", data.getString("email"));
                        }

                        if (data.has("name")) {
                            parameters.put("platform_name", data.getString("name"));
                        }

                        getSession().authenticate(accountType, parameters);
                    } catch (JSONException e) {
                        onLoginError(ObterexError.ErrorUnspecific);
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    onLoginError(error);
                }
            });
        } else {
            if (parameters == null) parameters = new HashMap<>();
            parameters.put("method", accountType.getApi());
            // Overwrites any "method" or "fpid" the caller put in the map.
            parameters.put("fpid", getSession().getFpid());

            getSession().authenticate(accountType, parameters);
        }
    }

    public void resetPassword(String email) {
        if (!isUserLoggedIn()) return;

        Map<String, String> parameters = new HashMap<>();
        parameters.put("method", "reset_password");
        parameters.put("email", email);

        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    delegate.onResetPasswordPending(data.getString("fpid"));
                } catch (JSONException e) {
                    delegate.onResetPasswordError(ObterexError.FailedToParseAccountResponse);
                }
            }

            @Override
            public void onError(ObterexError error) {
                delegate.onResetPasswordError(error);
            }
        });
    }

    public void showUserCenter() {
        if (!isUserLoggedIn()) return;

        WindowManager.getInstance().showUserCenter();
    }

    /**
     * The listener runs synchronously when the cache is filled, otherwise later from the request
     * callback.
     */
    public void getAvailableAccountTypes(final OnGetAccountTypesListener listener) {
        if (availableAccountTypes != null) {
            listener.onSuccess(availableAccountTypes);
        } else {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("method", "retrieve_signin_methods");
            parameters.put("game_id", ContextUtils.getGameId());

            RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        JSONArray methods = data.getJSONArray("signin_methods");
                        // A missing or non-array key throws JSONException, which the catch below
                        // reports.
                        if (methods == null) {
                            listener.onError(ObterexError.FailedToParseAccountResponse);
                        } else {
                            availableAccountTypes = new HashSet<>();

                            for (int i = 0; i < methods.length(); ++i) {
                                // Names are lowercased before matching. Unknown names are logged
                                // and skipped, and social types are kept only when their social
                                // module helper is enabled.
                                String t = methods.getString(i).toLowerCase();
                                ObterexAccountType method = ObterexAccountType.fromString(t);
                                if (method == null) {
                                    Log.w(LOG_TAG, "Unrecognized account type: " + t);
                                } else {
                                    if (method.getGroup().equals(ObterexAccountType.Group.Social)) {
                                        if (ObterexSdk.isModuleHelperEnabled("social", method.name().toLowerCase())) {
                                            availableAccountTypes.add(method);
                                        } else {
                                            Log.w(LOG_TAG, String.format("Social module %s not enabled.", method.name()));
                                        }
                                    } else {
                                        availableAccountTypes.add(method);
                                    }
                                }
                            }

                            listener.onSuccess(availableAccountTypes);
                        }
                    } catch (JSONException e) {
                        listener.onError(ObterexError.FailedToParseAccountResponse);
                    }
                }

                @Override
                public void onError(ObterexError error) {
                    // Every request error is reported as FailedToConnectToAccountServer, and the
                    // original error is not passed on.
                    listener.onError(ObterexError.FailedToConnectToAccountServer);
                }
            });
        }
    }

    public boolean isUserLoggedIn() {
        return getSession().isActive();
    }

    public ObterexSession getSession() {
        return ObterexSession.getInstance();
    }

    /**
     * Called by ObterexSession.open. When force binding is on and the first login is older than
     * the delay, the bind window is shown instead of completing the login, and the bind result
     * completes it.
     */
    protected void onOpenSession(boolean loggedIn) {
        delegate.onOpenSession(loggedIn);

        if (loggedIn) {
            // If firstLoginMillis is 0, the difference is the whole current epoch time, which is
            // larger than any realistic delay.
            long millisSinceFirstLogin = System.currentTimeMillis() - getSession().getFirstLoginMillis();
            if (enableForceBinding && millisSinceFirstLogin > forceBindingAfterMillis) {
                forceBindingFlag = true;
                bind();
            } else {
                this.onLoginSuccess(getSession());
            }
        }
    }

    /**
     * Order: window manager, then analytics, then delegate, then the optional welcome popup.
     */
    protected void onLoginSuccess(ObterexSession session) {
        WindowManager.getInstance().onLoginSuccess();

        // New-user logging depends on whether a first-login time is already in local storage.
        if (session.isFirstLogin()) {
            ObterexSdk.logNewUser(session.getFpid());
        } else {
            ObterexSdk.logUserLogin(session.getFpid());
        }

        delegate.onLoginSuccess(session);

        if (enableWelcomeMessage) showLoginWelcome();
    }

    protected void onLoginError(ObterexError error) {
        WindowManager.getInstance().onLoginError(error);
        delegate.onLoginError(error);
    }

    /**
     * Nothing reaches the delegate while the user center is showing. During forced binding, both
     * success and failure finish with onLoginSuccess, so a login callback always follows.
     */
    protected void onBindAccountSuccess(ObterexSession session) {
        if (!WindowManager.getInstance().isUserCenterIsShowing()) {
            if (forceBindingFlag) {
                forceBindingFlag = false;
                delegate.onLoginSuccess(session);
            } else {
                delegate.onBindAccountSuccess(session);
            }
        }
    }

    protected void onBindAccountError(ObterexError error) {
        if (!WindowManager.getInstance().isUserCenterIsShowing()) {
            if (forceBindingFlag) {
                forceBindingFlag = false;
                delegate.onLoginSuccess(getSession());
            } else {
                delegate.onBindAccountError(error);
            }
        }
    }

    protected void onLogout() {
        delegate.onLogout();
    }

    protected void onCloseUserCenter() {
        delegate.onCloseUserCenter();
    }

    /**
     * Needs a current activity. Shows a 200 px high popup under the top of the visible frame for 3
     * s. "{}" in the string resource is replaced by the fpid, or for social accounts with a name
     * by e.g. "Name (Facebook)".
     */
    private void showLoginWelcome() {
        final long MILLIS_WELCOME_WINDOW_DURATION = 3000;
        final int WELCOME_WINDOW_HEIGHT = 200;

        final Activity activity = ContextUtils.getCurrentActivity();
        Window window = activity.getWindow();
        LayoutInflater inflater = (LayoutInflater)activity.getBaseContext()
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.fp__account_login_welcome, null);
        String welcomeText = activity.getResources().getString(R.string.fp__account_login_welcome);

        ObterexSession session = getSession();
        switch (session.getAccountType().getGroup()) {
            case Express:
            case Email:
                welcomeText = welcomeText.replaceAll("\\{\\}", session.getFpid());
                break;
            case Social:
                if (session.getSnsName() == null) {
                    welcomeText = welcomeText.replaceAll("\\{\\}", session.getFpid());
                } else {
                    welcomeText = welcomeText.replaceAll("\\{\\}", session.getSnsName() + " (" + session.getAccountType().name() + ")");
                }
                break;
        }

        TextView textView =
                (TextView) content.findViewById(R.id.fp__account_login_welcome_msg);
        textView.setText(welcomeText);

        final PopupWindow welcomePopup = new PopupWindow(content);
        welcomePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        welcomePopup.setHeight(WELCOME_WINDOW_HEIGHT);
        welcomePopup.setAnimationStyle(R.style.fp__account_login_welcome_popup_slide);

        final Handler handler = new android.os.Handler();
        // Dismissal is scheduled before the popup is shown, so the 3000 ms count starts here.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (welcomePopup != null && welcomePopup.isShowing()) {
                    welcomePopup.dismiss();
                }
            }
        }, MILLIS_WELCOME_WINDOW_DURATION);

        Rect rectangle = new Rect();
        // rectangle.top is the top of the visible display frame, so the popup sits just below any
        // status bar.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        welcomePopup.showAtLocation(activity.getWindow().getDecorView().findViewById(android.R.id.content),
                Gravity.TOP, 0, rectangle.top);
    }

    /**
     * Callbacks the game implements. They are called without null checks, so a delegate must be
     * set before any session activity.
     */
    public static interface Delegate {
        public void onOpenSession(boolean loggedIn);

        public void onLoginSuccess(ObterexSession session);

        public void onLoginError(ObterexError error);

        public void onBindAccountSuccess(ObterexSession session);

        public void onBindAccountError(ObterexError error);

        public void onResetPasswordPending(String fpid);

        public void onResetPasswordError(ObterexError error);

        public void onLogout();

        public void onCloseUserCenter();
    }

    public static interface OnGetAccountTypesListener {
        public void onSuccess(Set<ObterexAccountType> accountTypes);

        public void onError(ObterexError error);
    }

    public boolean isEnableBindAccountInUserCenter() {
        return enableBindAccountInUserCenter;
    }

    public boolean isEnableLogoutInUserCenter()
    {
        return enableLogoutInUserCenter;
    }
}
