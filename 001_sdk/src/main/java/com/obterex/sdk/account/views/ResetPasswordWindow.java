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
 * Inflated once, when the class is first loaded, from the activity current at that moment. Loading
 * it while no activity is current throws. Every instance shares this one view.
 */
public class ResetPasswordWindow extends BaseWindow {
    private static final View view;

    static {
        Activity context = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) context.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_reset_password, null);
    }

    /**
     * Each construction sets the listener on the shared button again, replacing the earlier one.
     */
    public ResetPasswordWindow() {
        super(view, WindowId.ResetPassword);

        final Button resetButton = (Button) view.findViewById(R.id.fp__account_reset_button);
        final EditText emailField = (EditText) view.findViewById(R.id.fp__account_reset_email_field);

        // Removing the transformation stops the button from showing its label in all caps.
        resetButton.setTransformationMethod(null);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();
                // The empty check runs first, so a blank field never reaches the pattern. Any text
                // the pattern rejects gets the same dialog.
                if(email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                            .setTitle(R.string.fp__account_error_occurred)
                            .setMessage(R.string.fp__account_valid_email)
                            .setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // Focus returns to the field so the user can correct the
                                    // address.
                                    emailField.requestFocus();
                                }
                            }).show();
                }
                else {
                    ObterexAccount.getInstance().resetPassword(email);
                }
            }
        });
    }

}
