/*
 * Shows the sign-up popup with email, password and confirm fields, and a layout inflated once and
 * shared by every instance. Tapping register checks three things in turn: email format, a password
 * of at least six characters, and a matching confirmation. The first failure shows an alert that
 * refocuses that field. Valid input goes to ObterexAccount.signup. Each showing clears both
 * password fields and shows a back button only when another window lies below this one in
 * PopupWindowManager's stack.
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

public final class RegisterWindow extends FunPopupWindow {

    private static final String ERROR_SIGNUP        = "Error occurred while signing up";
    private static final int MIN_PASSWORD_LEN       = 6;

    /**
     * Static and inflated on first class use, which requires ContextUtils.getActivity() to return
     * an activity.
     */
    private static final View view;
    static {
        Activity activity = ContextUtils.getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.com_obterex_sdk_account_register_popup, null);
    }

    /**
     * These initializers run after super(view) and read the already inflated static layout.
     */
    private ImageButton backBtn = (ImageButton) view
            .findViewById(R.id.com_obterex_sdk_account_back_button);
    private EditText emailField = (EditText) view
            .findViewById(R.id.com_obterex_sdk_account_register_email_field);
    private EditText passwordField = (EditText)view
        .findViewById(R.id.com_obterex_sdk_account_register_password_field);
    private EditText confirmPasswordField = (EditText)view
        .findViewById(R.id.com_obterex_sdk_account_register_confirm_password_field);

    public RegisterWindow() {
        super(view);

        Button registerBtn = (Button)view.
                findViewById(R.id.com_obterex_sdk_account_register_button);
        // Keeps the button label as written instead of the theme's caps transformation.
        registerBtn.setTransformationMethod(null);

        registerBtn.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // Perform action on click
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    String confirmPassword = confirmPasswordField.getText().toString();

                    // Only the first failing check alerts. For example, an empty email shows only
                    // the email alert. A valid email with "123456" and "123457" passes the length
                    // check (6 ≥ 6) but fails the match, giving "Passwords do not match!".
                    if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        new AlertDialog.Builder(
                                ContextUtils.getActivity())
                                .setTitle(ERROR_SIGNUP)
                                .setMessage("Please set a valid email!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        emailField.requestFocus();
                                    }
                                }).show();
                    } else if (password.length() < MIN_PASSWORD_LEN) {
                        new AlertDialog.Builder(
                                ContextUtils.getActivity())
                                .setTitle(ERROR_SIGNUP)
                                .setMessage("Password should contain at least six characters!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        passwordField.requestFocus();
                                    }
                                }).show();
                    } else if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                        new AlertDialog.Builder(
                                ContextUtils.getActivity())
                                .setTitle(ERROR_SIGNUP)
                                .setMessage("Passwords do not match!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        confirmPasswordField.requestFocus();
                                    }
                                }).show();
                    } else {
                        // The outcome is handled by ObterexAccount, not by this window.
                        ObterexAccount.getInstance().signup(email, password);
                    }
                }
            }
        );
    }

    /**
     * The instance is reused by the manager, so each showing wipes both password fields while the
     * email is kept.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        if (passwordField != null) {
            passwordField.setText("");
        }
        if (confirmPasswordField != null) {
            confirmPasswordField.setText("");
        }

        // The stack already holds this window when it is shown, so a size above 1 means a window
        // lies below. The back button then appears and dismisses this one; otherwise it is hidden.
        if (PopupWindowManager.getInstance().getStackSize() > 1) {
            backBtn.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            dismiss();
                        }
                    }
            );
            backBtn.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.INVISIBLE);
        }
    }
}
