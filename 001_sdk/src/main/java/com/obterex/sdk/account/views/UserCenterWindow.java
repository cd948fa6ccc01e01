package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obterex.sdk.R;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.utils.ContextUtils;

/**
 * The only window that reports it can be closed by the user. The view is inflated once per class
 * load and shared by every instance.
 */
public class UserCenterWindow extends BaseWindow {
    private static final View view;

    static {
        Activity context = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) context.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_user_center, null);
    }

    public UserCenterWindow() {
        super(view, WindowId.UserCenter);

        final Button closeButton = (Button) view.findViewById(R.id.fp__account_close_button);
        Button bindButton = (Button) view.findViewById(R.id.fp__account_bind_account_button);
        Button supportButton = (Button) view.findViewById(R.id.fp__account_support_button);
        TextView logoutClickable = (TextView) view.findViewById(R.id.fp__account_logout_clickable);
        TextView fpidView = (TextView) view.findViewById(R.id.fp__account_fpid);

        // Replaces every "{}" in the layout text with the session's fpid, for example "ID: {}"
        // becomes "ID: 12345". The session must exist before this window is built.
        fpidView.setText(fpidView.getText().toString().replaceAll("\\{\\}",
                ObterexAccount.getInstance().getSession().getFpid()));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterWindow.this.dismiss();
            }
        });

        // Removing the transformation keeps these labels as written rather than in all caps.
        closeButton.setTransformationMethod(null);
        bindButton.setTransformationMethod(null);
        supportButton.setTransformationMethod(null);

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind();
            }
        });

        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        logoutClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Returning true lets the user close this window. The base class decides how.
     */
    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }
}
