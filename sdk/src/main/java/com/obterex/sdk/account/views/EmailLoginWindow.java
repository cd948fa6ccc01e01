/*
 * Shows the email sign-in popup. Its layout is inflated once per class load and shared by every
 * instance. Tapping the login button checks the email format and then the password length; the
 * first failing check shows an alert that puts focus back on the field at fault. Valid input goes
 * to ObterexAccount.doEmailLogin. The reset-password link pushes the reset window through
 * PopupWindowManager. Each showing clears the password and shows a back button only when another
 * window sits below this one in the manager's stack.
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
import android.widget.TextView;

import com.obterex.sdk.R;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.utils.ContextUtils;

public final class EmailLoginWindow extends FunPopupWindow {

    private static final String ERROR_SIGNIN        = "Error occurred while signing in";
    private static final int MIN_PASSWORD_LEN       = 6;

    /**
     * Static, so every instance wraps the same inflated layout. The first use of the class needs
     * ContextUtils.getActivity() to return an activity; a null one throws while the class
     * initializes.
     */
    private static final View view;
    static {
        Activity activity = ContextUtils.getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.com_obterex_sdk_account_email_login_popup, null);
    }

    /**
     * Instance field initializers run after super(view), and they read the static view, which is
     * already inflated by then.
     */
    private ImageButton backBtn = (ImageButton)view
            .findViewById(R.id.com_obterex_sdk_account_back_button);

    private EditText emailField;
    private EditText passwordField;

    public EmailLoginWindow() {
        super(view);

        Button emailLoginBtn = (Button)view.
                findViewById(R.id.com_obterex_sdk_account_email_login_button);
        TextView resetPasswordClickable = (TextView) view
                .findViewById(R.id.com_obterex_sdk_account_reset_password_clickable);

        // Clearing the transformation method drops any caps transformation the theme applies, so
        // the label shows as written in the layout.
        emailLoginBtn.setTransformationMethod(null);

        emailField = (EditText)view
                .findViewById(R.id.com_obterex_sdk_account_email_field);
        passwordField = (EditText)view
                .findViewById(R.id.com_obterex_sdk_account_password_field);

        emailLoginBtn.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // Perform action on click
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    // Email is checked before password, and only the first failing check alerts.
                    // For example, an empty email with password "12345" shows only the email
                    // alert.
                    if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        // Builds the alert on the current activity rather than the application
                        // context that inflated the layout.
                        new AlertDialog.Builder(ContextUtils.getActivity())
                                .setTitle(ERROR_SIGNIN)
                                .setMessage("Please input a valid email!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Focus returns to the email field only after the alert is
                                        // closed, so the user can correct it at once.
                                        emailField.requestFocus();
                                    }
                                }).show();
                    } else if (password.length() < MIN_PASSWORD_LEN) {
                        new AlertDialog.Builder(ContextUtils.getActivity())
                                .setTitle(ERROR_SIGNIN)
                                .setMessage("Please input a valid password!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        passwordField.requestFocus();
                                    }
                                }).show();
                    } else {
                        // The result is not handled here; ObterexAccount reports success or
                        // failure on its own path.
                        ObterexAccount.getInstance().doEmailLogin(email, password);
                    }
                }
            }
        );

      resetPasswordClickable.setOnClickListener(
              new View.OnClickListener() {
                  public void onClick(View v) {
                      PopupWindowManager.getInstance().showResetPasswordWindow();
                  }
              }
      );
    }

    /**
     * The manager reuses one instance, so each showing clears the password while the typed email
     * stays.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (passwordField != null) {
            passwordField.setText("");
        }

        // pushWindowToStack adds this window before showing it, so the size includes it. A size of
        // 2 means one window lies below, and the back button is shown and dismisses this one; a
        // size of 1 hides the button.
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
