/*
 * Shows the first login popup, with an express button, one button per social provider and links to
 * register or to email sign-in. The links push the matching window through PopupWindowManager, so
 * it stacks above this one. Each provider button calls ObterexAccount.login with its account type.
 * Which provider buttons appear depends on the account types available: a cached non-empty list is
 * applied at once. Otherwise a progress dialog stays up while the list is fetched asynchronously,
 * and the result then drives setVisibility.
 */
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
import com.obterex.sdk.account.listeners.OnRetrieveAccountTypesListener;
import com.obterex.sdk.utils.ContextUtils;

import java.util.List;

public final class MainLoginWindow extends FunPopupWindow {
    private static final String LOG_TAG = MainLoginWindow.class.getSimpleName();

    private static final String MSG_WAITING         = "Please wait...";
    private static final String ERROR_RETRIEVE_LOGIN_TYPES = "Error occurred while retrieving login types";

    /**
     * Inflated once in the static initializer and shared by every instance; the first use of the
     * class needs a current activity from ContextUtils.
     */
    private static final View view;

    static {
        Activity activity = ContextUtils.getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.com_obterex_sdk_account_main_login_popup, null);
    }

    /**
     * Every button is looked up in the shared static view. Each provider has a small icon button
     * and a wide text button, and setVisibility picks one of the two forms.
     */
    private Button expressLoginBtn = (Button)view.
            findViewById(R.id.com_obterex_sdk_account_express_login_button);
    private ImageButton fbLoginBtn = (ImageButton)view.
            findViewById(R.id.com_obterex_sdk_account_fb_login_button);
    private ImageButton vkLoginBtn = (ImageButton)view.
        findViewById(R.id.com_obterex_sdk_account_vk_login_button);
    private ImageButton wxLoginBtn = (ImageButton)view.
            findViewById(R.id.com_obterex_sdk_account_wx_login_button);
    private ImageButton gpLoginBtn = (ImageButton)view.
            findViewById(R.id.com_obterex_sdk_account_gp_login_button);
    private Button fbWideLoginBtn = (Button)view.
            findViewById(R.id.com_obterex_sdk_account_fb_wide_login_button);
    private Button vkWideLoginBtn = (Button) view.
            findViewById(R.id.com_obterex_sdk_account_vk_wide_login_button);
    private Button wxWideLoginBtn = (Button) view.
            findViewById(R.id.com_obterex_sdk_account_wx_wide_login_button);
    private Button gpWideLoginBtn = (Button)view.
            findViewById(R.id.com_obterex_sdk_account_gp_wide_login_button);

    private TextView registerClickable = (TextView) view
            .findViewById(R.id.com_obterex_sdk_account_register_clickable);
    private TextView emailLoginClickable = (TextView) view
            .findViewById(R.id.com_obterex_sdk_account_email_login_clickable);

    public MainLoginWindow() {
        super(view);

        // Removes the theme's text transformation from every text button, so labels show as
        // written; the icon buttons have no text to keep.
        expressLoginBtn.setTransformationMethod(null);
        fbWideLoginBtn.setTransformationMethod(null);
        vkWideLoginBtn.setTransformationMethod(null);
        wxWideLoginBtn.setTransformationMethod(null);
        gpWideLoginBtn.setTransformationMethod(null);

        // Goes through the manager rather than showing the window directly, so the stack keeps
        // this window below it for going back.
        registerClickable.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        PopupWindowManager.getInstance().showRegisterWindow();
                    }
                }
        );

        emailLoginClickable.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        PopupWindowManager.getInstance().showEmailLoginWindow();
                    }
                }
        );

        // Express login is not part of setVisibility, so its visibility comes only from the
        // layout.
        expressLoginBtn.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // Perform action on click
                    ObterexAccount.getInstance().login(ObterexAccountType.Express);
                }
            }
        );

        // The icon and wide button of a provider do the same thing; only one form is made visible.
        fbLoginBtn.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // Perform action on click
                    ObterexAccount.getInstance().login(ObterexAccountType.Facebook);
                }
            }
        );
        fbWideLoginBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Perform action on click
                        ObterexAccount.getInstance().login(ObterexAccountType.Facebook);
                    }
                }
        );

        vkLoginBtn.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    // Perform action on click
                    ObterexAccount.getInstance().login(ObterexAccountType.VK);
                }
            }
        );
        vkWideLoginBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Perform action on click
                        ObterexAccount.getInstance().login(ObterexAccountType.VK);
                    }
                }
        );

        wxLoginBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        ObterexAccount.getInstance().login(ObterexAccountType.WeChat);
                    }
                }
        );
        wxWideLoginBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Perform action on click
                        ObterexAccount.getInstance().login(ObterexAccountType.WeChat);
                    }
                }
        );

        gpLoginBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        ObterexAccount.getInstance().login(ObterexAccountType.GooglePlus);
                    }
                }
        );
        gpWideLoginBtn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Perform action on click
                        ObterexAccount.getInstance().login(ObterexAccountType.GooglePlus);
                    }
                }
        );

        // A cached non-empty list avoids the network round trip. Both null and empty fall through
        // to fetching.
        List<ObterexAccountType> availableLoginTypes = ObterexAccount.getInstance()
                .getAvailableAccountTypes();
        if (availableLoginTypes != null && !availableLoginTypes.isEmpty()) {
            setVisibility(availableLoginTypes);
        } else {
            // The dialog is shown before the request starts, and each outcome of the callback
            // closes it.
            final ProgressDialog progressDialog = new ProgressDialog(ContextUtils.getActivity());
            progressDialog.setMessage(MSG_WAITING);
            progressDialog.show();

            ObterexAccount.getInstance().getAvailableAccountTypes(new OnRetrieveAccountTypesListener() {
                @Override
                public void onSuccess(List<ObterexAccountType> accountTypes) {
                    // Buttons are revealed before the progress dialog closes, so the user never
                    // sees the empty layout.
                    setVisibility(accountTypes);
                    progressDialog.dismiss();
                }

                @Override
                public void onError(ObterexError error) {
                    // On error the progress dialog stays open behind the alert and closes only
                    // when OK is tapped. setVisibility is not called, so no provider button is
                    // shown.
                    new AlertDialog.Builder(ContextUtils.getActivity())
                            .setTitle(ERROR_RETRIEVE_LOGIN_TYPES)
                            .setMessage("No available login types!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    progressDialog.dismiss();
                                }
                            }).show();
                }
            });
        }
    }

    /**
     * Turns the available account types into 0/1 flags and counts them. No provider leaves the
     * view as it is; exactly one shows its wide button; two or more show the "play with" label and
     * an icon for each. For example, [Facebook, VK] gives 2 and shows the label with the fb and vk
     * icons, while [WeChat] gives 1 and shows only wxWideLoginBtn. The method only makes views
     * visible and never hides them.
     */
    private void setVisibility(List<ObterexAccountType> accountTypes) {
        int fb = accountTypes.contains(ObterexAccountType.Facebook) ? 1 : 0;
        int vk = accountTypes.contains(ObterexAccountType.VK) ? 1 : 0;
        int wx = accountTypes.contains(ObterexAccountType.WeChat) ? 1 : 0;
        int gp = accountTypes.contains(ObterexAccountType.GooglePlus) ? 1 : 0;

        // Express or other non-social types do not count, so a list with only Express returns
        // here.
        if (fb + vk + wx + gp == 0) {
            return;
        }

        if (fb + vk + wx + gp == 1) {
            // With a sum of 1, exactly one flag is set, so exactly one branch matches.
            if (fb == 1) {
                fbWideLoginBtn.setVisibility(View.VISIBLE);
            } else if (vk == 1) {
                vkWideLoginBtn.setVisibility(View.VISIBLE);
            } else if (wx == 1) {
                wxWideLoginBtn.setVisibility(View.VISIBLE);
            } else if (gp == 1) {
                gpWideLoginBtn.setVisibility(View.VISIBLE);
            }

        } else {
            // The label is looked up each time rather than held in a field, and it is shown only
            // when there are several icons.
            view.findViewById(R.id.com_obterex_sdk_account_social_play_with)
                .setVisibility(View.VISIBLE);
            if (fb == 1) {
                fbLoginBtn.setVisibility(View.VISIBLE);
            }
            if (vk == 1) {
                vkLoginBtn.setVisibility(View.VISIBLE);
            }
            if (wx == 1) {
                wxLoginBtn.setVisibility(View.VISIBLE);
            }
            if (gp == 1) {
                gpLoginBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
