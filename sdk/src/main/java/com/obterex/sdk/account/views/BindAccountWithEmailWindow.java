/*
 * Popup that collects an email, a password and a confirmation, then calls
 * ObterexAccount.doBindAccount(email, password) once all three pass local checks. The view is
 * inflated from the application context when the class is first used and is shared by every
 * instance, so field contents stay between showings. On each click the checks run in order and
 * stop at the first failure, which shows an alert that moves focus to the failing field. Each
 * showing decides again whether the back button appears.
 */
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
import android.widget.ImageButton;

import com.obterex.sdk.R;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.utils.ContextUtils;

/**
 * "Sign Up With Email" popup window
 *
 */
public final class BindAccountWithEmailWindow extends FunPopupWindow {

    private static final String ERROR_SIGNUP = "Error occurred while signing up";
    /**
     * Minimum password length: 5 characters are rejected and 6 pass.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    /**
     * The class's first use requires ContextUtils.getActivity() to return an activity, because the
     * static block calls a method on it.
     */
    private static final View view;

    /**
     * Back button, shown only when another window is on the popup stack beneath this one.
     */
    private ImageButton backBtn;

    static {
        Activity activity = ContextUtils.getActivity();
        LayoutInflater layoutInflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.com_obterex_sdk_account_bind_with_email_popup, null);
    }

    public BindAccountWithEmailWindow() {
        super(view);

        backBtn = (ImageButton)view.findViewById(R.id.com_obterex_sdk_account_back_button);

        Button bindWithEmailBtn = (Button)view.findViewById(R.id.com_obterex_sdk_account_bind_with_email_button);
        // A null transformation method shows the label as written rather than transformed by the
        // theme, for example upper-cased.
        bindWithEmailBtn.setTransformationMethod(null);
        bindWithEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are looked up from the shared view on each click, and are final so
                // the alert handlers can move focus to them.
                final EditText emailField = (EditText)view.findViewById(R.id.com_obterex_sdk_account_email_field);
                final EditText passwordField = (EditText)view.findViewById(R.id.com_obterex_sdk_account_password_field);
                final EditText confirmPasswordField = (EditText)view.findViewById(R.id.com_obterex_sdk_account_confirm_password_field);

                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                // validate email address
                if (email.isEmpty() ||
                        !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    // Empty text, or text that does not match Patterns.EMAIL_ADDRESS such as
                    // "user@", stops here before any password check.
                    new AlertDialog.Builder(ContextUtils.getActivity())
                            .setTitle(ERROR_SIGNUP)
                            .setMessage("Please set a valid email!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    emailField.requestFocus();
                                }
                            })
                            .show();
                    return;
                }

                // validate password
                if (password.length() < MIN_PASSWORD_LEN) {
                    // For example, "abc12" has length 5 and is rejected; the password is not
                    // checked in any other way.
                    new AlertDialog.Builder(ContextUtils.getActivity())
                            .setTitle(ERROR_SIGNUP)
                            .setMessage("Password should contain at least six characters!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    passwordField.requestFocus();
                                }
                            })
                            .show();
                    return;
                }

                // validate confirm password
                if (confirmPassword.isEmpty() ||
                        !confirmPassword.equals(password)) {
                    // Any difference, including case or trailing spaces, fails, because equals
                    // compares exactly.
                    new AlertDialog.Builder(ContextUtils.getActivity())
                            .setTitle(ERROR_SIGNUP)
                            .setMessage("Passwords do not match!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    confirmPasswordField.requestFocus();
                                }
                            })
                            .show();
                    return;
                }

                // everything is fine, bind the account
                ObterexAccount.getInstance().doBindAccount(email, password);
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // More than one window on the stack means there is one to return to; otherwise the button
        // is INVISIBLE, which keeps its space in the layout.
        if (PopupWindowManager.getInstance().getStackSize() > 1) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.INVISIBLE);
        }
    }
}
