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
import com.obterex.sdk.utils.ContextUtils;

/**
 * Email registration form. It may be closed by the user even as the last window on the stack.
 */
public class RegisterWindow extends BaseWindow {
    /**
     * Inclusive lower bound: "abcdef" is the shortest kind of password accepted.
     */
    private static final int MIN_PASSWORD_LEN = 6;
    private static final View view;

    static {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_register, null);
    }

    public RegisterWindow() {
        super(view, WindowId.Register);

        final EditText emailField = (EditText) view.findViewById(R.id.fp__account_email_field);
        final EditText passwordField = (EditText) view.findViewById(R.id.fp__account_password_field);
        final EditText confirmPasswordField = (EditText) view.findViewById(R.id.fp__account_confirm_password_field);
        Button registerBtn = (Button) view.findViewById(R.id.fp__account_register_button);

        // Keeps the button caption as written instead of the theme's all-caps transform.
        registerBtn.setTransformationMethod(null);
        // The view is shared between instances, so clear any previous input.
        emailField.setText("");
        passwordField.setText("");
        confirmPasswordField.setText("");
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddr = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                // Email is checked first, then password length, then confirmation. The first
                // failure shows an alert, refocuses that field and returns before registering.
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

                // Reached only when all three checks pass, and sends the values exactly as typed.
                ObterexAccount.getInstance().register(emailAddr, password);
            }
        });
    }

    /**
     * Lets back() close this form even when no window lies below it.
     */
    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }
}
