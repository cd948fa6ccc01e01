package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.R;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.utils.ContextUtils;

import java.util.Set;

/**
 * The layout is inflated once per class load, with the activity current at that moment, and every
 * instance reuses that same view. Listeners are reattached on each construction, and view state
 * such as button visibility and text carries over.
 */
public class BindAccountWindow extends BaseWindow {
    private static final View view;
    /**
     * Static because setButtonsVisibility writes to it; each constructor reassigns it to the
     * shared view's button.
     */
    private static Button fbBindBtn;

    static {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_bind_account, null);
    }

    public BindAccountWindow() {
        super(view, WindowId.BindAccount);

        ImageButton switchAccountButton = (ImageButton) view.findViewById(R.id.fp__account_switch_account_button);
        fbBindBtn = (Button) view.findViewById(R.id.fp__account_bind_fb_button);
        TextView fpidText = (TextView) view.findViewById(R.id.fp__account_fpid);
        TextView bindEmailClickable = (TextView) view.findViewById(R.id.fp__account_bind_email_clickable);

        // Replaces the literal "{}" (escaped, since replaceAll takes a regex) with the FPID. The
        // text is changed on the shared view, so after the first replacement no placeholder
        // remains.
        fpidText.setText(fpidText.getText().toString().replaceAll("\\{\\}", ObterexAccount.getInstance().getSession().getFpid()));

        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showWindow(WindowId.SwitchAccount);
            }
        });

        fbBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().bind(ObterexAccountType.Facebook);
            }
        });

        bindEmailClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.BindAccountWithEmail);
            }
        });

        // Stays up until the available account types arrive or the lookup fails.
        final Activity activity = ContextUtils.getCurrentActivity();
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.show();

        ObterexAccount.getInstance().getAvailableAccountTypes(new ObterexAccount.OnGetAccountTypesListener() {
            @Override
            public void onSuccess(Set<ObterexAccountType> accountTypes) {
                setButtonsVisibility(accountTypes);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(ObterexError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Uses the activity captured at construction, not the one current when the
                // callback fires.
                new AlertDialog.Builder(activity).
                        setTitle(R.string.fp__account_error_occurred).
                        setMessage(R.string.fp__account_no_available_account_types).
                        setPositiveButton(R.string.fp__account_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).
                        show();
            }
        });

    }

    /**
     * Only ever shows the Facebook button and never hides it. Its hidden state comes from the
     * layout or from earlier instances.
     */
    private void setButtonsVisibility(Set<ObterexAccountType> accountTypes) {
        if (accountTypes.contains(ObterexAccountType.Facebook)) {
            fbBindBtn.setVisibility(View.VISIBLE);
        }
    }
}
