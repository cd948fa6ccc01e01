package com.obterex.sdk.account.views;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.obterex.sdk.R;

/**
 * Popup base for the account screens. The operation field records why dismiss() is being called. A
 * dismiss from outside, with the operation still None, is turned into a back step instead of
 * closing directly.
 */
public abstract class BaseWindow extends PopupWindow {
    protected WindowId id;
    private View view;
    private Operation operation;

    public BaseWindow(View layout, WindowId windowId) {
        super(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view = layout;
        id = windowId;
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

        ImageButton closeBtn = (ImageButton) layout.findViewById(R.id.com_obterex_sdk_account_back_button);
        if (closeBtn != null) {
            // The close button is hidden when the window stack is empty at construction, so there
            // is nothing to go back to.
            if (WindowManager.getInstance().getStackSize() < 1) {
                closeBtn.setVisibility(View.INVISIBLE);
            } else {
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        back();
                    }
                });
            }
        }
    }

    /**
     * Returns null for any id not listed here.
     */
    public static BaseWindow createWindowById(WindowId windowId) {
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
     * Back and Hide really dismiss and then reset the operation to None. A None dismiss goes
     * through back(), which may refuse and leave the window open.
     */
    @Override
    public void dismiss() {
        if (!operation.equals(Operation.None)) {
            super.dismiss();
            setOperation(Operation.None);
        } else {
            back();
        }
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
