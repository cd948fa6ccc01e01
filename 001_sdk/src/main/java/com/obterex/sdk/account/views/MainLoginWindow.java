package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.R;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.utils.ContextUtils;

import java.util.Set;

/**
 * Entry login screen. It uses the default canBeClosedByUser, so back() will not close it while it
 * is the only window.
 */
public class MainLoginWindow extends BaseWindow {
    /**
     * Inflated once with the activity current at class load, and shared by every instance.
     */
    private static final View view;

    static {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fp__account_main_login, null);
    }

    /**
     * Instance field pointing at the shared view's button, so visibility set through it persists
     * across instances.
     */
    private Button fbLoginBtn;

    public MainLoginWindow() {
        super(view, WindowId.MainLogin);

        Button expressLoginBtn = (Button) view.findViewById(R.id.fp__account_express_login_button);
        fbLoginBtn = (Button) view.findViewById(R.id.fp__account_fb_login_button);
        TextView registerClickable = (TextView) view.findViewById(R.id.fp__account_register_clickable);
        TextView emailLoginClickable = (TextView) view.findViewById(R.id.fp__account_email_login_clickable);

        // Keeps both captions as written instead of the theme's all-caps transform.
        expressLoginBtn.setTransformationMethod(null);
        fbLoginBtn.setTransformationMethod(null);
        expressLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().login(ObterexAccountType.Express);
            }
        });
        fbLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().login(ObterexAccountType.Facebook);
            }
        });
        registerClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showWindow(WindowId.Register);
            }
        });
        emailLoginClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.getInstance().showWindow(WindowId.EmailLogin);
            }
        });

        // Shown until the available account types arrive or the lookup fails.
        Activity activity = ContextUtils.getCurrentActivity();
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

            // No message here; the Facebook button keeps whatever visibility it already had.
            @Override
            public void onError(ObterexError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Only makes the Facebook button visible and never hides it.
     */
    private void setButtonsVisibility(Set<ObterexAccountType> accountTypes) {
        if (accountTypes.contains(ObterexAccountType.Facebook)) {
            fbLoginBtn.setVisibility(View.VISIBLE);
        }
    }
}
