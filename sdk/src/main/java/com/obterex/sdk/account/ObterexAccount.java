package com.obterex.sdk.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.R;
import com.obterex.sdk.UserInfo;
import com.obterex.sdk.account.listeners.OnGetLoginStatusListener;
import com.obterex.sdk.account.listeners.OnLoginFromCacheListener;
import com.obterex.sdk.account.listeners.OnRetrieveAccountTypesListener;
import com.obterex.sdk.account.listeners.OnUserCenterCloseListener;
import com.obterex.sdk.account.views.PopupWindowManager;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.internal.PendingActions;
import com.obterex.sdk.internal.RuntimeConstants;
import com.obterex.sdk.internal.Validator;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton account module. Each result goes to whichever of the result handler
 * (setResultHandler) and the delegate (setDelegate) is set, so one of them must be set before any
 * login or bind starts.
 */
public final class ObterexAccount extends BaseModule {

	public static final int RESPONSE_STATUS_SUCCESS = 1;
	private static final String LOG_TAG = ObterexAccount.class.getSimpleName();
	private static ObterexAccount instance;
    private static final int WELCOME_WINDOW_HEIGHT = 200;
    private static final long MILLIS_WELCOME_WINDOW_DURATION = 3000L;
    /**
     * 3 * 24 * 3600 * 1000 = 259,200,000 ms, which is three days. The final long factor keeps the
     * product in long arithmetic.
     */
    private static final long MILLIS_BEFORE_FORCE_BINDING = 3 * 24 * 3600 * 1000L;
    private String desKey = "DES_KEY_PLACEHOLDER";
    private String encodeSalt = "ENCODE_SALT_PLACEHOLDER";
	private AccountResultHandler resultHandler;
    private Delegate delegate;
	private ObterexAccountAction action;
    private OnUserCenterCloseListener onUserCenterCloseListener;



    // The following user info are not for SDK internal use.
    // They are for the game to report progress of users. The
    // game is free to invoke "setUserInfo()" whenever the
    // inner attribute is updated.
    private String userServerId;
    private String userGameId;
    private String userGameName;
    private String userGameLevel;
    private String userVipLevel;
    private boolean isPaidUser;
    private boolean bindAccountEnabled;
    private boolean logoutEnabled;

    public static ObterexAccount getInstance() {
        if (instance == null)
            instance = new ObterexAccount();
        return instance;
    }

	@Override
	public void initialize(JSONObject config) throws JSONException {
		// Repeated calls are ignored, and the first config is kept.
		if (isModuleInitialized()) return;
		Log.i(LOG_TAG, "{AccountModule.initialize()}");
        Validator.notNull(config, "config");
        // Absent keys default to true. A value that is not a boolean throws JSONException.
        if (config.has("enable_bind_account")) bindAccountEnabled = config.getBoolean("enable_bind_account");
        else bindAccountEnabled = true;
        if (config.has("enable_logout")) logoutEnabled = config.getBoolean("enable_logout");
        else logoutEnabled = true;
		moduleConfig = config;
		initialized = true;
	}

	@Override
	public String getModuleName() {
		return ObterexAccount.class.getSimpleName();
	}

    public String getObterexPassportVersion() {
        return "Obterex Passport V" + RuntimeConstants.getPassportApiVersion();
    }

    public ObterexSession getSession() {
        return ObterexSession.getInstance();
    }
	
	/**
	 * This is the one and only entry point of user
	 * log-in / signup / user center. It's recommended
	 * to invoke this method to create this window.
	 */
	public void showLogin() {
		// Before the SDK is installed, the call is queued and replayed later.
		if (!ObterexSdk.isSdkInstalled()) {
			ObterexSdk.getPendingActions().add(new PendingActions.Action() {
				@Override
				public void run() {
					showLogin();
				}
			});
		} else {
            action = ObterexAccountAction.ShowLoginWindow;
            PopupWindowManager.getInstance().showMainLoginWindow();
		}
	}

    /**
     * Show the user center popup window.
     */
    public void showUserCenter() {
        // Requires a logged-in user.
        Validator.isTrue(isUserLoggedIn(), "isUserLoggedIn()");
        // The recorded action decides whether later bind results are reported at once or when the
        // user center closes.
        action = ObterexAccountAction.ShowUserCenterWindow;
        PopupWindowManager.getInstance().showUserCenterWindow();
    }

    /**
     * Show the bind account popup window.
     */
    public void showBindAccount() {
        Validator.isTrue(isUserLoggedIn(), "isUserLoggedIn()");
        action = ObterexAccountAction.ShowBindAccountWindow;
        PopupWindowManager.getInstance().showBindAccountWindow();
    }

    /**
     * Only show this window in debug mode.
     */
    public void showEmailLogin() {
        // Outside debug mode this does nothing, including when doLogin picks the Email group.
        if (RuntimeConstants.isDebug()) {
            PopupWindowManager.getInstance().showEmailLoginWindow();
        }
    }

    /**
     * Only show this window in debug mode.
     */
    public void showRegister() {
        if (RuntimeConstants.isDebug()) {
            PopupWindowManager.getInstance().showRegisterWindow();
        }
    }

    /**
     * Only show this window in debug mode.
     */
    public void showResetPassword() {
        if (RuntimeConstants.isDebug()) {
            PopupWindowManager.getInstance().showResetPasswordWindow();
        }
    }

    /**
     * In real applications, it is recommended to retrieve the
     * available accounts first. Based on that,
     * user may decide to display related UI elements. As an
     * example, if vkontakte login is not functional now, user
     * may choose to remove the vkontakte option in menu.
     * @param onRetrieveAccountTypesListener Receives the available account types.
     */
    public void getAvailableAccountTypes(OnRetrieveAccountTypesListener onRetrieveAccountTypesListener) {
        LoginManager.getAvailableAccountTypes(onRetrieveAccountTypesListener);
    }

    public List<ObterexAccountType> getAvailableAccountTypes() {
        return LoginManager.getCachedAccountTypes();
    }

    /**
     * Try login from local cache.
     */
    public void login() {
        // Unlike login(accountType), this path neither waits for SDK install nor opens the
        // session.
        final ProgressDialog progressDialog = new ProgressDialog(ContextUtils.getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        LoginManager.loginFromCache(new OnLoginFromCacheListener() {
            @Override
            public void onComplete(boolean isSuccess) {
                progressDialog.dismiss();
                if (isSuccess) {
                    ObterexSession session = ObterexSession.getInstance();
                    // A cached Express account older than three days gets the bind window instead
                    // of a login success callback.
                    if (session.getAccountType().equals(ObterexAccountType.Express) && session.getMillisSinceFirstLogin() > MILLIS_BEFORE_FORCE_BINDING) {
                        showBindAccount();
                    } else {
                        onUserLoginSuccess();
                    }
                } else {
                    showLogin();
                }
            }
        });
    }

    /**
     * This method is recommended to use when launching the
     * game. If user can be auto-logged-in using previous
     * login credentials, the only thing to do is invoking
     * this method.
     * @param accountType The login account type.
     */
    public void login(final ObterexAccountType accountType) {
        if (!ObterexSdk.isSdkInstalled()) {
            ObterexSdk.getPendingActions().add(new PendingActions.Action() {
                @Override
                public void run() {
                    login(accountType);
                }
            });
            return;
        }
        // Check if we are already in a login progress.
        if (ObterexSession.getInstance().isOpening()) return;
        // Check if user is already logged in.
        if (isUserLoggedIn()) {
            // An existing login is reported as an error, not as a success.
            onUserLoginFailed(ObterexError.UserAlreadyLoggedIn);
            return;
        }
        // Normal operations.
        Validator.isTrue(isModuleInitialized(), "isModuleInitialized()");
        Validator.isTrue(resultHandler != null || delegate != null, "resultHandler != null || delegate != null");
        // The session is opened before any cache or server work. onUserLoginFailed deactivates it
        // only while it is still opening.
        ObterexSession.getInstance().open();
        // Check if the previous login type matches login type in this time.
        ObterexAccountType previousAccountType = ObterexAccountType.fromString(LocalStorageUtils.retrieve("login_type"));
        if (previousAccountType == accountType) {
            final ProgressDialog progressDialog = new ProgressDialog(ContextUtils.getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            LoginManager.loginFromCache(new OnLoginFromCacheListener() {
                @Override
                public void onComplete(boolean isSuccess) {
                    progressDialog.dismiss();
                    if (isSuccess) {
                        onUserLoginSuccess();
                    } else {
                        // On a cache miss, it falls back to a fresh login of the requested type.
                        doLogin(accountType);
                    }
                }
            });
        } else {
            doLogin(accountType);
        }
    }

    private void doLogin(ObterexAccountType accountType) {
        // Dispatch is by account group, not by the individual type.
        switch (accountType.getAccountTypeGroup()) {
            case Express:
                doExpressLogin();
                break;
            case Social:
                doSocialLogin(accountType);
                break;
            case Email:
                showEmailLogin();
                // Outside debug mode no email window opens: the opened session ends in an error.
                if (!RuntimeConstants.isDebug()) {
                    onUserLoginFailed(ObterexError.UnknownAccountType);
                }
                break;
            default:
                // Groups not handled above end the login with an error and deactivate the opened
                // session.
                onUserLoginFailed(ObterexError.UnknownAccountType);
                break;
        }
    }

    /**
     * Do express login. We recommend to use it first.
     */
    public void doExpressLogin() {
        new ExpressLoginManager().login();
    }


    /**
     * Allows user to do social login. We assume you know how
     * to call SNS authorizations.
     * What in SDK is expecting is a SNS service provider name
     * as "accountType".
     * @param accountType The account type of user.
     */
    public void doSocialLogin(ObterexAccountType accountType) {
        new SocialLoginManager(accountType).login();
    }

    /**
     * Do email login.
     * @param email Email address.
     * @param password password.
     */
    public void doEmailLogin(String email, String password) {
        new EmailLoginManager(email, password).login();
    }


    /**
     * Logs out user from current account
     */
    public void logout() {
        LoginManager.logout();
    }

    /**
     * Restores the cached session, if it is still valid, and tells the delegate whether the user
     * is logged in; a restored login then completes as a login success.
     */
    public void openSession() {
        LoginManager.loginFromCache(new OnLoginFromCacheListener() {
            @Override
            public void onComplete(boolean isSuccess) {
                if (delegate != null) delegate.onOpenSession(isSuccess);
                if (isSuccess) onUserLoginSuccess();
            }
        });
    }

    /**
     * Shows the bind window; does nothing while no user is logged in.
     */
    public void bind() {
        if (!isUserLoggedIn()) return;

        showBindAccount();
    }

    /**
     * Binds an account of the given type to the logged-in user; does nothing while no user is
     * logged in. Express is never a bind target.
     * @param accountType The account type to bind.
     */
    public void bind(ObterexAccountType accountType) {
        if (!isUserLoggedIn()) return;

        if (accountType == null || accountType.equals(ObterexAccountType.Express)) {
            reportBindAccountError(ObterexError.ErrorUnspecific);
        } else {
            doBindAccount(accountType);
        }
    }


    /**
     * Retrieves user's login status.
     * @param onGetLoginStatusListener Retrieves user's login status.
     */
    public void getLoginStatus(final OnGetLoginStatusListener onGetLoginStatusListener) {
        // No progress dialog is shown here. A failed cache login is reported as NotLoggedIn.
        LoginManager.loginFromCache(new OnLoginFromCacheListener() {
            @Override
            public void onComplete(boolean isSuccess) {
                if (isSuccess) {
                    onGetLoginStatusListener.onComplete(ObterexAccountStatus.fromAccountType(ObterexSession.getInstance().getAccountType()));
                } else {
                    onGetLoginStatusListener.onComplete(ObterexAccountStatus.NotLoggedIn);
                }
            }
        });
    }


    /**
     * Sign up a (or an) account.
     * @param email Email
     * @param password Password
     */
    public void signup(String email, String password) {
        new EmailLoginManager(email, password).signup();
    }

    /**
     * Reset password for current account.
     * @param email Email address.
     */
    public void resetPassword(String email) {
        // Reset needs only the email, so the password is passed as null.
        new EmailLoginManager(email, null).resetPassword();
    }

    /**
     * Binds an account.
     * @param accountType The social account type to bind.
     */
    public void doBindAccount(ObterexAccountType accountType) {
        Validator.isTrue(resultHandler != null || delegate != null, "resultHandler != null || delegate != null");
        new SocialLoginManager(accountType).bindAccount();
    }

    /**
     * Binds an account.
     * @param email Email address.
     * @param password Password.
     */
    public void doBindAccount(String email, String password) {
        Validator.isTrue(resultHandler != null || delegate != null, "resultHandler != null || delegate != null");
        new EmailLoginManager(email, password).bindAccount();
    }

    /**
     * Returns whether user has logged into an account.
     * @return return true if user is logged in. Return false otherwise.
     */
	public boolean isUserLoggedIn() {
        return LoginManager.isUserLoggedIn();
    }

    /**
     * Returns log in time of user at first time.
     * @return Long value of milliseconds.
     */
    public long getFirstLoginTime() {
        ObterexSession session = ObterexSession.getInstance();
        return session.getFirstLoginTime();
    }

    /**
     * Returns the most recent log in time of user.
     * @return Long value of milliseconds.
     */
    public long getLastLoginTime() {
        ObterexSession session =  ObterexSession.getInstance();
        return session.getLastLoginTime();
    }

    /**
     * Returns the time since the most recent log in of user.
     * @return Long value of milliseconds.
     */
    public long getOnlineTime() {
        return ObterexSession.getInstance().getMillisSinceLastLogin();
    }

    /**
     * Returns the time since account first log in on the current device.
     * @return Long value of milliseconds.
     */
    public long getMillisSinceFirstLogin() {
        return ObterexSession.getInstance().getMillisSinceFirstLogin();
    }

    /**
     * Returns null when no user is logged in.
     */
    public ObterexAccountType getAccountType() {
        if (isUserLoggedIn()) {
            return ObterexSession.getInstance().getAccountType();
        }
        return null;
    }

	/**
	 * Set the result handler of all account related
	 * operations, including log-in / signup / logout /
	 * account binding.
	 * This method must be called in initialization.
	 * @param accountResultHandler Result handler.
	 */
	public void setResultHandler(AccountResultHandler accountResultHandler) {
		this.resultHandler = accountResultHandler;
	}

    /**
     * Set the delegate of all account related operations, beside or instead of the result
     * handler.
     * @param delegate The delegate.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Replaces every "{}" in the welcome string. Express and Email use the fpid, as do Social
     * sessions restored from cache. Fresh Social logins use the SNS name followed by the type name
     * in parentheses.
     */
    private void showLoginWelcomePopup() {
        LayoutInflater inflater = (LayoutInflater) ContextUtils.getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.com_obterex_sdk_account_login_success_popup,
                null);
        String welcomeText = ContextUtils.getActivity().getResources().getString(R.string.com_obterex_sdk_account_login_welcome);
        // Make sure the {} in welcome text is replaced.
        ObterexSession session = ObterexSession.getInstance();
        switch(session.getAccountType().getAccountTypeGroup()) {
            case Express:
            case Email:
                welcomeText = welcomeText.replaceAll("\\{\\}", session.getFpid());
                break;
            case Social:
                if (session.getLoginStrategy().equals(LoginStrategy.FromCache)) {
                    welcomeText = welcomeText.replaceAll("\\{\\}", session.getFpid());
                } else {
                    welcomeText = welcomeText.replace("{}", session.getSnsName()
                            + " (" + session.getAccountType().name() + ")");
                }
                break;
            default:
                break;
        }
        TextView welcomeTextView = (TextView) layout.findViewById(R.id.com_obterex_sdk_account_welcome_msg);
        welcomeTextView.setText(welcomeText);
        final PopupWindow popupWindow = new PopupWindow(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WELCOME_WINDOW_HEIGHT);
        popupWindow.setAnimationStyle(R.style.login_success_popup_slide);
        // A Handler created this way binds to the calling thread's Looper, so this must run on a
        // thread that has one.
        Handler handler = new Handler();
        // After 3000 ms the window is dismissed if still showing. onWelcomeMsgDisappear fires
        // either way.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                if (resultHandler != null) resultHandler.onWelcomeMsgDisappear();
            }
        }, MILLIS_WELCOME_WINDOW_DURATION);
        // The y offset places the popup just below the status bar.
        popupWindow.showAtLocation((View) ContextUtils.getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                Gravity.TOP,
                0,
                getStatusBarHeight()
        );
    }

    /**
     * The top of the visible display frame equals the status bar height while that bar is shown.
     */
    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = ContextUtils.getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Open popups are dismissed before the welcome popup appears. The SDK is told of the login
     * before the game's handler is.
     */
    public void onUserLoginSuccess() {
        ObterexSession session = ObterexSession.getInstance();
        PopupWindowManager.getInstance().dismissAll();
        showLoginWelcomePopup();
        // The session starts for the rest of the SDK first; the user then gets the email.
        if (session.isFirstLogin()) {
            ObterexSdk.logNewUser(session.getFpid());
        } else {
            ObterexSdk.logUserLogin(session.getFpid());
        }
        ContextUtils.setCurrentUser(new UserInfo(session.getFpid(), session.getEmail()));
        if (delegate != null) delegate.onLoginSuccess(session);
        if (resultHandler == null) return;
        // Send login success event to user.
        resultHandler.onLoginSuccess(session);
        // Send login status change event to user.
        resultHandler.onAccountStatusChange(ObterexAccountStatus.fromAccountType(session.getAccountType()), session, ObterexError.ErrorNone);
    }

    public void onUserLoginFailed(ObterexError error) {
        ObterexSession session = ObterexSession.getInstance();
        PopupWindowManager.getInstance().dismissAll();
        // Clear session in order to avoid possible error.
        if (session.isOpening())
            session.deactivate();
        if (delegate != null) delegate.onLoginError(error);
        if (resultHandler == null) return;
        resultHandler.onLoginError(error);
        resultHandler.onAccountStatusChange(ObterexAccountStatus.Error, null, error);
    }

    public void onUserLogout() {
        ObterexSdk.onUserLogout();
        // If the bind window was the last one opened, over an open user center, logout callbacks
        // wait until onUserCenterClosed runs, when dismissAll closes that user center.
        boolean deferred = action != null && action.equals(ObterexAccountAction.ShowBindAccountWindow)
                && PopupWindowManager.getInstance().isUserCenterOpen();
        if (deferred) {
            onUserCenterCloseListener = new OnUserCenterCloseListener() {
                @Override
                public void onClose() {
                    reportLogout();
                }
            };
        }
        PopupWindowManager.getInstance().dismissAll();
        if (!deferred) reportLogout();
    }

    private void reportLogout() {
        if (delegate != null) delegate.onLogout();
        if (resultHandler != null) {
            resultHandler.onLogout();
            resultHandler.onAccountStatusChange(ObterexAccountStatus.Logout, null, ObterexError.ErrorNone);
        }
    }

    public void onBindAccountSuccess() {
        // Requires a prior show call, because action is only set by the show methods.
        Validator.notNull(action, "action");
        final ObterexSession session = ObterexSession.getInstance();
        // With the user center open, the result is held until it closes. Otherwise popups are
        // dismissed and the result is reported at once.
        if (action.equals(ObterexAccountAction.ShowUserCenterWindow)) {
            onUserCenterCloseListener = new OnUserCenterCloseListener() {
                @Override
                public void onClose() {
                    reportBindAccountSuccess(session);
                }
            };
        } else {
            PopupWindowManager.getInstance().dismissAll();
            reportBindAccountSuccess(session);
        }
    }

    private void reportBindAccountSuccess(ObterexSession session) {
        if (delegate != null) delegate.onBindAccountSuccess(session);
        if (resultHandler != null) {
            resultHandler.onBindAccountSuccess(session);
            resultHandler.onAccountStatusChange(ObterexAccountStatus.fromAccountType(session.getAccountType()), session, ObterexError.ErrorNone);
        }
    }

    public void onBindAccountFailed(final ObterexError error) {
        Validator.notNull(action, "action");
        if (action.equals(ObterexAccountAction.ShowUserCenterWindow)) {
            onUserCenterCloseListener = new OnUserCenterCloseListener() {
                @Override
                public void onClose() {
                    reportBindAccountError(error);
                }
            };
        } else {
            PopupWindowManager.getInstance().dismissAll();
            reportBindAccountError(error);
        }
    }

    private void reportBindAccountError(ObterexError error) {
        if (delegate != null) delegate.onBindAccountError(error);
        if (resultHandler != null) {
            resultHandler.onBindAccountError(error);
            resultHandler.onAccountStatusChange(ObterexAccountStatus.Error, null, error);
        }
    }

    /**
     * The reset window shows that the new password is on its way; the delegate is told.
     */
    public void onResetPasswordSuccess(String fpid) {
        PopupWindowManager.getInstance().onResetPasswordSuccess(fpid);
        if (delegate != null) delegate.onResetPasswordPending(fpid);
    }

    /**
     * The reset window shows the reason; the delegate is told.
     */
    public void onResetPasswordFailed(ObterexError error) {
        PopupWindowManager.getInstance().onResetPasswordError(error);
        if (delegate != null) delegate.onResetPasswordError(error);
    }

    public void onUserCenterClosed() {
        // A deferred bind or logout result takes the place of the no-change callbacks, once.
        if (delegate != null) delegate.onCloseUserCenter();
        if (onUserCenterCloseListener != null) {
            onUserCenterCloseListener.onClose();
            onUserCenterCloseListener = null;
        } else if (resultHandler != null) {
            resultHandler.onUserCenterClosedWithNoChanges();
            resultHandler.onAccountStatusChange(ObterexAccountStatus.NoChange, null, ObterexError.ErrorNone);
        }
    }

    public boolean isBindAccountEnabled() {
        return bindAccountEnabled;
    }

    public boolean isLogoutEnabled() {
        return logoutEnabled;
    }

    /**
     * Every field is overwritten, including with null, and the SDK is notified.
     */
    public void setUserInfo(String userServerId, String userGameId, String userGameName, String userGameLevel, String userVipLevel, boolean isPaidUser) {
        this.userServerId = userServerId;
        this.userGameId = userGameId;
        this.userGameName = userGameName;
        this.userGameLevel = userGameLevel;
        this.userVipLevel = userVipLevel;
        this.isPaidUser = isPaidUser;
        ObterexSdk.onUserInfoUpdate(userGameId, userGameName, userGameLevel, userServerId, userVipLevel, isPaidUser);
    }

    // Same as above, with the user info given as a map.
    public void setUserInfo(Map<String, String> userInfo) {
        // Map keys differ from the field names: "serverId", "userName" and "userLevel" fill
        // userServerId, userGameName and userGameLevel. Absent keys keep their previous values.
        if (userInfo.containsKey("serverId"))
            userServerId = userInfo.get("serverId");
        if (userInfo.containsKey("userGameId"))
            userGameId = userInfo.get("userGameId");
        if (userInfo.containsKey("userName"))
            userGameName = userInfo.get("userName");
        if (userInfo.containsKey("userLevel"))
            userGameLevel = userInfo.get("userLevel");
        if (userInfo.containsKey("userVipLevel"))
            userVipLevel = userInfo.get("userVipLevel");
        // Only the exact value "1" sets the flag. An absent key or any other value never clears an
        // earlier true.
        if (userInfo.containsKey("isPaidUser") && userInfo.get("isPaidUser").equals("1"))
            isPaidUser = true;
        ObterexSdk.onUserInfoUpdate(userGameId, userGameName, userGameLevel, userServerId, userVipLevel, isPaidUser);
    }

    public String getDesKey() {
        return desKey;
    }

    public String getEncodeSalt() {
        return encodeSalt;
    }

    /**
     * Dismisses open popups so none stay attached to a destroyed activity.
     */
    public void onDestroy() {
        PopupWindowManager.getInstance().dismissAll();
    }

    /**
     * Callbacks a game (or the Unity bridge) implements, beside or instead of the
     * AccountResultHandler; each is called only when set.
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
}
