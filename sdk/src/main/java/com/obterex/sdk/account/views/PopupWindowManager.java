/*
 * Keeps one popup window per screen, created on first request (the user center is rebuilt each
 * time), and a stack of the windows opened in turn. Pushing hides the current top with
 * dismissButNotPop and shows the new one; popping removes the top and shows the one below it. The
 * first push sets the activity's fullscreen flag unless the app is already fullscreen, and popping
 * the last window or dismissAll clears it again. Windows read getStackSize while showing to decide
 * on a back button. The reset-password result callbacks switch the reset window's panels.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.R;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.utils.ContextUtils;

import java.util.Stack;

public final class PopupWindowManager {
    private static final String LOG_TAG = PopupWindowManager.class.getSimpleName();

    /**
     * Created on the first getInstance() call and then shared by every window that calls it.
     */
    private static PopupWindowManager instance;
    public static PopupWindowManager getInstance() {
        if (instance == null) {
            instance = new PopupWindowManager();
        }
        return instance;
    }

    /**
     * The activity and content view that windows are shown over: the activity set when the
     * manager is built, and again at each showing, so a recreated activity takes its place.
     */
    private Activity activity = ContextUtils.getActivity();
    /**
     * Like activity, this field is set when the manager is built, so a current activity is needed
     * at that point.
     */
    private View parentView   = activity
            .getWindow().getDecorView().findViewById(android.R.id.content);

    private FunPopupWindow mainLoginWindow;
    private FunPopupWindow emailLoginWindow;
    private FunPopupWindow registerWindow;
    private FunPopupWindow resetPasswordWindow;
    private FunPopupWindow userCenterWindow;
    private FunPopupWindow bindAccountWindow;
    private FunPopupWindow bindAccountWithEmailWindow;
    private FunPopupWindow switchAccountWindow;

    /**
     * Index 0 is the first window opened; only the top is meant to be showing.
     */
    private Stack<FunPopupWindow> popupWindows = new Stack<FunPopupWindow>();

    public void showMainLoginWindow() {
        Log.i(LOG_TAG, "{PopupWindowManager.showMainLoginWindow()}");
        if (mainLoginWindow == null) {
            mainLoginWindow = new MainLoginWindow();
        }

        pushWindowToStack(mainLoginWindow);
    }

    public void showEmailLoginWindow() {
        Log.i(LOG_TAG, "{PopupWindowManager.showEmailLoginWindow()}");
        if (emailLoginWindow == null) {
            emailLoginWindow = new EmailLoginWindow();
        }

        pushWindowToStack(emailLoginWindow);
    }

    public void showRegisterWindow() {
        Log.i(LOG_TAG, "{PopupWindowManager.showRegisterWindow()}");
        if (registerWindow == null) {
            registerWindow = new RegisterWindow();
        }

        pushWindowToStack(registerWindow);
    }

    public void showResetPasswordWindow() {
        Log.i(LOG_TAG, "{PopupWindowManager.showResetPasswordWindow()}");
        if (resetPasswordWindow == null) {
            resetPasswordWindow = new ResetPasswordWindow();
        }

        pushWindowToStack(resetPasswordWindow);
    }

    public void showUserCenterWindow() {
        Log.i(LOG_TAG, "{PopupWindowManager.showUserCenterWindow()}");
        // Unlike the other windows, a new user center is built on every call, replacing the
        // previous reference.
        userCenterWindow = new UserCenterWindow();

        pushWindowToStack(userCenterWindow);
    }

    public void showBindAccountWindow() {
        Log.i(LOG_TAG, "{PopupWindowManager.showBindAccountWindow()}");
        if (bindAccountWindow == null) {
            bindAccountWindow = new BindAccountWindow();
        }

        pushWindowToStack(bindAccountWindow);
    }

    public void showBindAccountWithEmailWindow() {
        Log.i(LOG_TAG, "{PopupWindowManager.showBindAccountWithEmailWindow()}");
        if (bindAccountWithEmailWindow == null) {
            bindAccountWithEmailWindow = new BindAccountWithEmailWindow();
        }

        pushWindowToStack(bindAccountWithEmailWindow);
    }

    public void showSwitchAccountWindow() {
        Log.i(LOG_TAG, "{PopupWindowManager.showSwitchAccountWindow()}");
        if (switchAccountWindow == null) {
            switchAccountWindow = new SwitchAccountWindow();
        }

        pushWindowToStack(switchAccountWindow);
    }

    /**
     * For example, starting empty: pushing the main window sets fullscreen and gives [main].
     * Pushing the email window then hides main without popping it, gives [main, email] and shows
     * email, whose size check of 2 makes its back button visible.
     */
    public void pushWindowToStack(FunPopupWindow window) {
        if (popupWindows.isEmpty()) {
            if (!ContextUtils.isFullScreen()) {
                ContextUtils.getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            popupWindows.peek().dismissButNotPop();
        }

        // Added before it is displayed, so the window's showAtLocation already sees itself in
        // getStackSize().
        popupWindows.add(window);
        displayPopupWindow(window);
    }

    /**
     * Removes the top entry without dismissing it here; an empty stack is left unchanged.
     */
    public void popWindowFromStack() {
        if (popupWindows.isEmpty()) {
            return;
        } else {
            popupWindows.pop();
        }
        if (!popupWindows.isEmpty()) {
            // The window below was hidden with dismissButNotPop, so it is shown again through
            // displayPopupWindow.
            displayPopupWindow(popupWindows.peek());
        } else {
            // The stack is now empty, so the fullscreen flag set by the first push is cleared,
            // unless the app itself runs fullscreen.
            if (!ContextUtils.isFullScreen()) {
                ContextUtils.getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public void clearWindowStack() {
        dismissAll();
    }

    public int getStackSize() {
        return popupWindows.size();
    }

    /**
     * True while a user center window is at the bottom of the stack, shown or under other windows:
     * the one dismissAll closes.
     */
    public boolean isUserCenterOpen() {
        // Checks index 0, the bottom of the stack, not the window on top.
        return !popupWindows.isEmpty() && popupWindows.get(0) instanceof UserCenterWindow;
    }

    /**
     * The isShowing check keeps a window that is already up from being shown a second time. The
     * parent is looked up again just before showing, and the window is centered with zero offset.
     */
    private void displayPopupWindow(FunPopupWindow window) {
        if (window != null && !window.isShowing()) {
            activity = ContextUtils.getActivity();
            parentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            window.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Closes the user center first, because isUserCenterOpen reads the stack and would return
     * false after the clear.
     */
    public void dismissAll() {
        if (isUserCenterOpen()) {
            ((UserCenterWindow) popupWindows.get(0)).close();
        }
        popupWindows.clear();
        // As when popWindowFromStack pops the last window.
        if (!ContextUtils.isFullScreen()) {
            ContextUtils.getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Dismisses every known window that is showing, whether or not it is on the stack.
        if (mainLoginWindow != null && mainLoginWindow.isShowing()) {
            mainLoginWindow.dismiss();
        }
        if (emailLoginWindow != null && emailLoginWindow.isShowing()) {
            emailLoginWindow.dismiss();
        }
        if (registerWindow != null && registerWindow.isShowing()) {
            registerWindow.dismiss();
        }
        if (resetPasswordWindow != null && resetPasswordWindow.isShowing()) {
            resetPasswordWindow.dismiss();
        }
        if (userCenterWindow != null && userCenterWindow.isShowing()) {
            userCenterWindow.dismiss();
        }
        if (bindAccountWindow != null && bindAccountWindow.isShowing()) {
            bindAccountWindow.dismiss();
        }
        if (bindAccountWithEmailWindow != null && bindAccountWithEmailWindow.isShowing()) {
            bindAccountWithEmailWindow.dismiss();
        }
        if (switchAccountWindow != null && switchAccountWindow.isShowing()) {
            switchAccountWindow.dismiss();
        }
    }

    /**
     * Acts only while the reset window is showing: the form is hidden and the result panel is
     * shown in its place.
     */
    public void onResetPasswordSuccess(String fpid) {
        Log.i(LOG_TAG, "{PopupWindowManager.onResetPasswordSuccess()}");
        if (resetPasswordWindow != null && resetPasswordWindow.isShowing()) {
            View view = resetPasswordWindow.getContentView();

            LinearLayout resetForm = (LinearLayout)view
                    .findViewById(R.id.com_obterex_sdk_account_reset_form);
            resetForm.setVisibility(View.GONE);

            LinearLayout resetResult = (LinearLayout)view
                    .findViewById(R.id.com_obterex_sdk_account_reset_result);
            resetResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same panel switch as on success, but it shows the failure panel and puts the error message
     * into its text.
     */
    public void onResetPasswordError(ObterexError error) {
        Log.i(LOG_TAG, "{PopupWindowManager.onResetPasswordError()}");
        if (resetPasswordWindow != null && resetPasswordWindow.isShowing()) {
            View view = resetPasswordWindow.getContentView();

            LinearLayout resetForm = (LinearLayout)view
                    .findViewById(R.id.com_obterex_sdk_account_reset_form);
            resetForm.setVisibility(View.GONE);

            LinearLayout resetFailed = (LinearLayout)view
                    .findViewById(R.id.com_obterex_sdk_account_reset_failed);
            resetFailed.setVisibility(View.VISIBLE);
            TextView resetFailedText = (TextView)view
                    .findViewById(R.id.com_obterex_sdk_account_reset_failed_reason);
            String reason = resetFailedText.getText().toString();
            // The pattern matches the literal "{}", and every occurrence is replaced. For example,
            // "Reset failed: {}" with the message "Timeout" becomes "Reset failed: Timeout".
            resetFailedText.setText(reason.replaceAll("\\{\\}", error.getErrorMsg()));
        }
    }
}
