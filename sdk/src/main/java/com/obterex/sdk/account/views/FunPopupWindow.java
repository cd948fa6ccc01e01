package com.obterex.sdk.account.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup base for the account screens. The operation field records why dismiss() is being called:
 * WindowManager's back and hide steps close the popup only, while any other dismiss, from a
 * window's own button or from outside, also pops PopupWindowManager's stack.
 */
public abstract class FunPopupWindow extends PopupWindow {
    protected WindowId id;
    private View view;
    private Operation operation;

    /**
     * Sized to its content and focusable, so its text fields get the keyboard. It calls nothing
     * that a subclass overrides, since the subclasses set their fields after this returns.
     */
    public FunPopupWindow(View layout) {
        super(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view = layout;
        operation = Operation.None;
        setBackgroundDrawable(null);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        // Touches inside the layout's hit rect return false and reach the views. All other touches
        // are consumed, so tapping outside does not close the popup.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect hitRect = new Rect();
                view.getHitRect(hitRect);
                if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }

                return true;
            }
        });
    }

    /**
     * Returns null for any id not listed here.
     */
    public static FunPopupWindow createWindowById(WindowId windowId) {
        switch (windowId) {
            case MainLogin:
                return new MainLoginWindow();

            case EmailLogin:
                return new EmailLoginWindow();

            case Register:
                return new RegisterWindow();

            case BindAccount:
                return new BindAccountWindow();

            case BindAccountWithEmail:
                return new BindAccountWithEmailWindow();

            case ResetPassword:
                return new ResetPasswordWindow();

            case SwitchAccount:
                return new SwitchAccountWindow();

            case UserCenter:
                return new UserCenterWindow();

            default:
                return null;
        }
    }

    /**
     * Back and Hide really dismiss and then reset the operation to None. A None dismiss hides the
     * window and pops PopupWindowManager's stack, which shows the window beneath again.
     */
    @Override
    public void dismiss() {
        if (!operation.equals(Operation.None)) {
            super.dismiss();
            setOperation(Operation.None);
        } else {
            dismissButNotPop();
            PopupWindowManager.getInstance().popWindowFromStack();
        }
    }

    /**
     * Hides the window and leaves PopupWindowManager's stack as it is.
     */
    public void dismissButNotPop() {
        super.dismiss();
    }

    protected void back() {
        // Going back needs another window below this one, or a subclass that allows closing the
        // last window.
        if (WindowManager.getInstance().getStackSize() > 1 || canBeClosedByUser()) {
            setOperation(Operation.Back);
            WindowManager.getInstance().popWindow();
            this.dismiss();
        }
    }

    /**
     * Closes the popup without popping the window stack.
     */
    protected void hide() {
        setOperation(Operation.Hide);
        this.dismiss();
    }

    protected boolean canBeClosedByUser() {
        return false;
    }

    private synchronized void setOperation(Operation operation) {
        this.operation = operation;
    }

    private enum Operation {
        None, Back, Hide
    }
}
