/*
 * Shows a popup where the user enters an email to request a password reset. One view, inflated
 * once when the class loads, is shared by every instance. The constructor wires the reset button,
 * and each showAtLocation call restores the blank form and sets up the back button from the popup
 * stack depth.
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

public final class ResetPasswordWindow extends FunPopupWindow {
    /**
     * Used only as the title of the alert for an invalid email.
     */
    private static final String ERROR_RESET_PASSWORD = "Error occurred while resetting password";

    /**
     * Inflated once for all instances, so text, visibility and listeners set on it carry over
     * between openings, and each new instance rebinds the same widgets.
     */
    private static final View view;
    /**
     * The failure reason's layout text, "Reset failed: {}", kept because a failure replaces the
     * shared view's text.
     */
    private static final String reasonTemplate;

    static {
        // Runs when the class is first used, so ContextUtils must already have an activity by
        // then.
        final Activity activity = ContextUtils.getActivity();
        final LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.com_obterex_sdk_account_reset_password_popup, null);
        // Read here, before any failure can overwrite the reason text.
        reasonTemplate = ((TextView) view.findViewById(R.id.com_obterex_sdk_account_reset_failed_reason)).getText().toString();
    }

    private ImageButton backBtn;

    public ResetPasswordWindow() {
        super(view);

        backBtn = (ImageButton) view.findViewById(R.id.com_obterex_sdk_account_back_button);

        /**
         * Reset button listener, if the email is valid, request a password reset,
         * otherwise, show Alert dialog to guide user to fix the error.
         */
        Button resetBtn = (Button) view.findViewById(R.id.com_obterex_sdk_account_reset_button);
        // Clearing the transformation shows the label as written instead of in a theme's all-caps
        // form.
        resetBtn.setTransformationMethod(null);
        resetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looked up at click time from the shared view, and final so the alert's OK
                // handler can refocus it.
                final EditText emailField = (EditText)
                        view.findViewById(R.id.com_obterex_sdk_account_reset_email_field);
                String email = emailField.getText().toString();

                // Both checks must pass. For example, an entry with no @ sign fails the pattern
                // and opens the alert instead of sending a request.
                if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    ObterexAccount.getInstance().resetPassword(email);
                } else {
                    // An AlertDialog needs an activity window, so the current activity is used
                    // rather than the application context.
                    Activity activity = ContextUtils.getActivity();
                    new AlertDialog.Builder(activity)
                            .setTitle(ERROR_RESET_PASSWORD)
                            .setMessage("Please input a valid email!")
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            emailField.requestFocus();
                                        }
                                    })
                            .show();
                }
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Each opening shows the empty form again: PopupWindowManager's onResetPasswordSuccess and
        // onResetPasswordError swap it for a panel when an attempt's answer comes.
        view.findViewById(R.id.com_obterex_sdk_account_reset_form).setVisibility(View.VISIBLE);
        ((EditText) view.findViewById(R.id.com_obterex_sdk_account_reset_email_field)).setText("");
        // Hiding both answer panels and restoring the reason template undoes whatever an earlier
        // attempt left on the shared view.
        view.findViewById(R.id.com_obterex_sdk_account_reset_result).setVisibility(View.GONE);
        view.findViewById(R.id.com_obterex_sdk_account_reset_failed).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.com_obterex_sdk_account_reset_failed_reason)).setText(reasonTemplate);

        // Show or hide the back button according to window stack.
        if (PopupWindowManager.getInstance().getStackSize() > 1) {
            // A stack deeper than one means another popup lies beneath, and dismissing this one
            // reveals it. The listener is replaced at each opening.
            backBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            backBtn.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's layout space, so the surrounding
            // layout does not shift.
            backBtn.setVisibility(View.INVISIBLE);
        }
    }
}
