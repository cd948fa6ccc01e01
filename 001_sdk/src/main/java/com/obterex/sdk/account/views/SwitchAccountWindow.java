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

/**
 * Confirmation window shown before the current session is dropped and a new login starts.
 */
public class SwitchAccountWindow extends BaseWindow {
    private static final View view;

    static {
        Activity context = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) context.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_switch_account, null);
    }

    public SwitchAccountWindow() {
        super(view, WindowId.SwitchAccount);

        Button cancelButton = (Button) view.findViewById(R.id.fp__account_cancel_button);
        Button confirmButton = (Button) view.findViewById(R.id.fp__account_confirm_switch_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only leaves this window. The session and the rest of the stack stay as
                // they are.
                SwitchAccountWindow.this.back();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here. The session is deactivated and every window closed before
                // login() runs, so no window from the old session stays on the stack.
                ObterexSession.getInstance().deactive();
                WindowManager.getInstance().clearWindows();
                ObterexAccount.getInstance().login();
            }
        });
    }
}
