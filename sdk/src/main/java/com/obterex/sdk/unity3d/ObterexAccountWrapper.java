/*
 * Forwards Unity calls to the ObterexAccount singleton and reports its delegate events back as
 * UnitySendMessage calls, most carrying JSON text. setGameObject must run first: it stores both
 * the target object name and the activity, and every method that posts work to the UI thread goes
 * through that activity. openSession installs a new AccountDelegate before opening the session, so
 * login, bind, logout and user-center events raised afterwards reach Unity. Integer account types
 * from Unity pass through getAccountTypeFromInt and then ObterexAccountType.fromString.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

/**
 * Static bridge from Unity to ObterexAccount. Results go back through UnitySendMessage to the game
 * object named in setGameObject.
 */
public class ObterexAccountWrapper {
    /**
     * Maps each account event to a Unity method of the same name; gameObject is read when the
     * event fires, so a later setGameObject redirects events still to come.
     */
    static class AccountDelegate implements ObterexAccount.Delegate {
        @Override
        public void onOpenSession(boolean isLoggedIn) {
            String message = isLoggedIn
                ? "{\"is_logged_in\":true}"
                : "{\"is_logged_in\":false}";
            UnityPlayer.UnitySendMessage(gameObject, "OnOpenSession", message);
        }

        @Override
        public void onLoginSuccess(ObterexSession session) {
            UnityPlayer.UnitySendMessage(gameObject, "OnLoginSuccess", session.toJsonString());
        }

        @Override
        public void onLoginError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnLoginError", error.toJsonString());
        }

        @Override
        public void onLogout() {
            // Unity gets an empty string here, as there is no payload to send.
            UnityPlayer.UnitySendMessage(gameObject, "OnLogout", "");
        }

        @Override
        public void onBindAccountSuccess(ObterexSession session) {
            UnityPlayer.UnitySendMessage(gameObject, "OnBindAccountSuccess", session.toJsonString());
        }

        @Override
        public void onBindAccountError(ObterexError error) {
            UnityPlayer.UnitySendMessage(gameObject, "OnBindAccountError", error.toJsonString());
        }

        /**
         * Reset-password results are not forwarded, so Unity receives no message for them.
         */
        @Override
        public void onResetPasswordPending(String fpid) {
            // no implementation
        }

        @Override
        public void onResetPasswordError(ObterexError error) {
            // no implementation
        }

        @Override
        public void onCloseUserCenter() {
            UnityPlayer.UnitySendMessage(gameObject, "OnCloseUserCenter", "");
        }
    }

    /**
     * Index into a fixed table: 0 express, 1 email, 2 facebook, 3 vk, 4 wechat, 5 googleplus; any
     * other value throws ArrayIndexOutOfBoundsException. For example login(2) looks up "facebook".
     */
    private static String getAccountTypeFromInt(int type) {
        String[] accountTypes = {"express", "email", "facebook", "vk", "wechat", "googleplus"};
        return accountTypes[type];
    }

    private static String gameObject;
    private static Activity activity;

    public static void setGameObject(String gameObjectName) {
        // The activity obtained here is kept and reused by every later runOnUiThread call until
        // setGameObject runs again.
        activity = ContextUtils.getCurrentActivity();
        gameObject = gameObjectName;
    }

    public static void openSession() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().setDelegate(new AccountDelegate());
                ObterexAccount.getInstance().openSession();
            }
        });
    }

    /**
     * Answers directly on the caller's thread, unlike the other calls, which post to the UI
     * thread.
     */
    public static boolean isUserLoggedIn() {
        return ObterexAccount.getInstance().isUserLoggedIn();
    }

    public static void login() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().login();
            }
        });
    }

    public static void login(int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lookup runs inside the posted task, so an out-of-range type throws on the UI
                // thread, not in the caller.
                ObterexAccountType accountType = ObterexAccountType.fromString(getAccountTypeFromInt(type));
                ObterexAccount.getInstance().login(accountType);
            }
        });
    }

    public static void logout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().logout();
            }
        });
    }

    public static void bind() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().bind();
            }
        });
    }

    public static void bind(int type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccountType accountType = ObterexAccountType.fromString(getAccountTypeFromInt(type));
                ObterexAccount.getInstance().bind(accountType);
            }
        });
    }

    public static void showUserCenter() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().showUserCenter();
            }
        });
    }
}
