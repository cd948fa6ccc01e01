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

import com.obterex.sdk.R;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Form for binding the current account to an email and password. The view is shared between
 * instances, and these fields are not cleared, so earlier input stays visible.
 */
public class BindAccountWithEmailWindow extends BaseWindow {
    /**
     * Inclusive lower bound: "abcde" is rejected, "abcdef" passes.
     */
    private static final int MIN_PASSWORD_LEN = 6;
    private static final View view;

    static {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_bind_account_with_email, null);
    }

    public BindAccountWithEmailWindow() {
        super(view, WindowId.BindAccountWithEmail);

        final EditText emailField = (EditText) view.findViewById(R.id.fp__account_email_field);
        final EditText passwordField = (EditText) view.findViewById(R.id.fp__account_password_field);
        final EditText confirmPasswordField = (EditText) view.findViewById(R.id.fp__account_confirm_password_field);
        Button bindBtn = (Button) view.findViewById(R.id.fp__account_bind_with_email_button);

        // Clearing the transformation method keeps the button caption as written instead of the
        // theme's all-caps transform.
        bindBtn.setTransformationMethod(null);
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddr = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                // Checks run in order: email, then password length, then confirmation. Only the
                // first failure is reported, with an alert that puts focus back on that field.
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
                } else if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity()).
                            setTitle(R.string.fp__account_error_occurred).
                            setMessage(R.string.fp__account_password_not_match).
                            setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    confirmPasswordField.requestFocus();
                                }
                            }).
                            show();

                    return;
                }

                Map<String, String> params = new HashMap<>();
                ObterexAccount.getInstance().bind(ObterexAccountType.Email, params);
            }
        });
    }
}
