/*
 * Keeps one stack of popup windows for the account screens and shows only the top one over the
 * current activity. Opening a window hides the one below it and popping shows the previous one
 * again, so navigation works like a back stack. A login success or error clears the whole stack.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.utils.ContextUtils;

import java.util.Stack;

public class WindowManager {
    private static final WindowManager instance = new WindowManager();

    private Stack<FunPopupWindow> windowStack;

    public static WindowManager getInstance() {
        return instance;
    }

    private WindowManager() {
        windowStack = new Stack<>();
    }

    public boolean isUserCenterShowing() {
        return !windowStack.isEmpty() && windowStack.peek().id == WindowId.UserCenter;
    }

    public void showLogin() { showWindow(WindowId.MainLogin); }
    public void showBind() { showWindow(WindowId.BindAccount); }
    public void showUserCenter() { showWindow(WindowId.UserCenter); }

    protected void showWindow(WindowId id) {
        // Skips creating a window when the same id is already on top, so two showLogin() calls in
        // a row open a single window.
        if(windowStack.isEmpty() || !windowStack.peek().id.equals(id)) {
            FunPopupWindow window = FunPopupWindow.createWindowById(id);
            pushWindow(window);
        }
    }

    protected void pushWindow(FunPopupWindow window) {
        // The lower window is only hidden, not removed, so popWindow can show it again later.
        if(!windowStack.isEmpty()) {
            windowStack.peek().hide();
        }

        windowStack.add(window);
        displayWindow(window);
    }

    protected void popWindow() {
        if(windowStack.isEmpty()) {
            return;
        }

        windowStack.pop();
        if(!windowStack.isEmpty()) {
           displayWindow(windowStack.peek());
        }
    }

    protected void clearWindows() {
        for (FunPopupWindow window : windowStack) {
            window.hide();
        }

        windowStack.clear();
    }

    protected int getStackSize() {
        return windowStack.size();
    }

    private void displayWindow(FunPopupWindow window) {
        Activity context = ContextUtils.getCurrentActivity();
        // The popup is anchored to the current activity's content view and centred with zero
        // offset.
        View contentView = context.getWindow().getDecorView().findViewById(android.R.id.content);
        window.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    public void onLoginSuccess() {
        clearWindows();
    }

    public void onLoginError(ObterexError error) {
        clearWindows();
    }
}
