/*
 * Shows a confirmation popup for switching accounts. Its single view is inflated once when the
 * class loads and is shared by all instances, and each instance rebinds the cancel and confirm
 * buttons. Cancel closes only this popup. Confirm ends the current session, closes every popup and
 * starts a new login.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obterex.sdk.R;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.utils.ContextUtils;

public final class SwitchAccountWindow extends FunPopupWindow {
    public static final String LOG_TAG = SwitchAccountWindow.class.getSimpleName();

    /**
     * Shared by all instances, so listeners set by the newest instance replace earlier ones.
     */
    private static final View view;

    static {
        final Activity activity = ContextUtils.getActivity();
        final LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.com_obterex_sdk_account_switch_account_popup, null);
    }

    public SwitchAccountWindow() {
        super(view);

        Button cancelBtn = (Button) view.findViewById(R.id.com_obterex_sdk_account_cancel_button);
        Button confirmBtn = (Button) view.findViewById(R.id.com_obterex_sdk_account_confirm_button);

        /**
         * Cancel button listener, cancel the switching operation.
         */
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        /**
         * Confirm button listener, deactivate current session and start a new login.
         */
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is deactivated before the popups close and login starts, so the new
                // login never begins while the old session is still active.
                ObterexSession.getInstance().deactivate();
                PopupWindowManager.getInstance().dismissAll();
                ObterexAccount.getInstance().login();
            }
        });
    }
}
