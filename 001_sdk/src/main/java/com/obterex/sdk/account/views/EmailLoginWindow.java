package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.sdk.R;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Email login form. Because canBeClosedByUser returns true, back() may close it even when it is
 * the only window on the stack.
 */
public class EmailLoginWindow extends BaseWindow {
    /**
     * Inclusive lower bound: six characters is the shortest password accepted.
     */
    private static final int MIN_PASSWORD_LEN = 6;
    private static final View view;

    static {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_email_login, null);
    }

    public EmailLoginWindow() {
        super(view, WindowId.EmailLogin);

        final EditText emailField = (EditText) view.findViewById(R.id.fp__account_email_field);
        final EditText passwordField = (EditText) view.findViewById(R.id.fp__account_password_field);
        Button registerBtn = (Button) view.findViewById(R.id.fp__account_email_login_button);
        TextView backToMainLoginClickable = (TextView) view.findViewById(R.id.fp__account_reset_password_clickable);

        // Keeps the button caption as written instead of the theme's all-caps transform.
        registerBtn.setTransformationMethod(null);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddr = emailField.getText().toString();
                String password = passwordField.getText().toString();
                // Email is validated first, then password length. Each failure shows an alert,
                // refocuses that field and returns before login.
                if (emailAddr.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailAddr).matches()) {
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity()).
                            setTitle(R.string.fp__account_error_occurred).
                            setMessage(R.string.fp__account_valid_email).
                            setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    emailField.requestFocus();
                                }
                            }).
                            show();

                    return;
                } else if (password.length() < MIN_PASSWORD_LEN) {
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity()).
                            setTitle(R.string.fp__account_error_occurred).
                            setMessage(R.string.fp__account_min_password_len).
                            setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    passwordField.requestFocus();
                                }
                            }).
                            show();

                    return;
                }

                Map<String, String> params = new HashMap<>();
                ObterexAccount.getInstance().login(ObterexAccountType.Email, params);
            }
        });

        // Despite the variable name, this link opens the reset-password window.
        backToMainLoginClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.ResetPassword);
            }
        });
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }
}
