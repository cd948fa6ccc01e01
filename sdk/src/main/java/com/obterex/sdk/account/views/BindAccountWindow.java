/*
 * Popup that offers to bind the logged-in account to another social platform or to an email
 * account. One view is inflated when the class is first used and is shared by every instance. The
 * constructor looks up its buttons and wires the narrow and wide buttons of each platform to the
 * same ObterexAccount.doBindAccount call. It then sets which options show, using the cached
 * account types or, when none are cached, an asynchronous fetch behind a progress dialog.
 * setVisibility hides every option, then reveals those the server offers that differ from the
 * session's current type. Each showAtLocation refreshes the fpid text, the options and the back
 * button for the current session.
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
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.listeners.OnRetrieveAccountTypesListener;
import com.obterex.sdk.utils.ContextUtils;

import java.util.List;

/**
 * "Bind Account" popup window
 *
 */
public final class BindAccountWindow extends FunPopupWindow {
    private static final String LOG_TAG = BindAccountWindow.class.getSimpleName();

    private static final String MSG_WAITING = "Please wait...";
    private static final String ERROR_RETRIEVE_LOGIN_TYPES = "Error occurred while retrieving login types";

    /**
     * Shared by all instances, so visibility and text set during one showing remain until the next
     * refresh changes them.
     */
    private static final View view;
    /**
     * The fpid view's layout text, "ID: {}", kept because each fill replaces the shared view's text.
     */
    private static final String fpidTemplate;

    /**
     * Back button, shown only when the popup stack holds more than this window.
     */
    private ImageButton backBtn;
    /**
     * Narrow platform buttons, shown together when two or more platforms can be bound.
     */
    private ImageButton fbBindBtn;
    private ImageButton vkBindBtn;
    private ImageButton wxBindBtn;
    private ImageButton gpBindBtn;
    
    /**
     * Wide platform buttons; at most one is shown, and only when exactly one platform can be
     * bound.
     */
    private Button fbWideBindBtn;
    private Button vkWideBindBtn;
    private Button wxWideBindBtn;
    private Button gpWideBindBtn;
    
    /**
     * Email sign-up link, shown whenever the current session is not an Email account.
     */
    private TextView bindEmailClickable;

    static {
        // The first use of this class requires ContextUtils.getActivity() to return an activity.
        // The view is inflated from its application context, so the shared view keeps no activity.
        Activity activity = ContextUtils.getActivity();
        LayoutInflater layoutInflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.com_obterex_sdk_account_bind_account_popup, null);
        // Read before any fill, so the template still holds the layout's placeholder.
        fpidTemplate = ((TextView) view.findViewById(R.id.com_obterex_sdk_account_fpid)).getText().toString();
    }

    public BindAccountWindow() {
        super(view);

        backBtn = (ImageButton)view.findViewById(R.id.com_obterex_sdk_account_back_button);

        // Kept local because no other method changes it.
        ImageButton switchAccountButton = (ImageButton)view.findViewById(R.id.com_obterex_sdk_account_switch_account_button);
        fbBindBtn = (ImageButton)view.findViewById(R.id.com_obterex_sdk_account_fb_bind_button);
        vkBindBtn = (ImageButton)view.findViewById(R.id.com_obterex_sdk_account_vk_bind_button);
        wxBindBtn = (ImageButton)view.findViewById(R.id.com_obterex_sdk_account_wx_bind_button);
        gpBindBtn = (ImageButton)view.findViewById(R.id.com_obterex_sdk_account_gp_bind_button);
        fbWideBindBtn = (Button)view.findViewById(R.id.com_obterex_sdk_account_fb_wide_bind_button);
        vkWideBindBtn = (Button)view.findViewById(R.id.com_obterex_sdk_account_vk_wide_bind_button);
        wxWideBindBtn = (Button)view.findViewById(R.id.com_obterex_sdk_account_wx_wide_bind_button);
        gpWideBindBtn = (Button)view.findViewById(R.id.com_obterex_sdk_account_gp_wide_bind_button);
        bindEmailClickable = (TextView)view.findViewById(R.id.com_obterex_sdk_account_bind_email_clickable);

        // Opens the switch-account popup through PopupWindowManager.
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowManager.getInstance().showSwitchAccountWindow();
            }
        });

        bindEmailClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowManager.getInstance().showBindAccountWithEmailWindow();
            }
        });

        // Each platform has a narrow and a wide button with the same action, so whichever one
        // setVisibility reveals starts the same bind flow.
        fbBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().doBindAccount(ObterexAccountType.Facebook);
            }
        });
        fbWideBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().doBindAccount(ObterexAccountType.Facebook);
            }
        });

        vkBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().doBindAccount(ObterexAccountType.VK);
            }
        });
        vkWideBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().doBindAccount(ObterexAccountType.VK);
            }
        });

        wxBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().doBindAccount(ObterexAccountType.WeChat);
            }
        });
        wxWideBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().doBindAccount(ObterexAccountType.WeChat);
            }
        });

        gpBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().doBindAccount(ObterexAccountType.GooglePlus);
            }
        });
        gpWideBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().doBindAccount(ObterexAccountType.GooglePlus);
            }
        });

        // show the available login types
        List<ObterexAccountType> availableLoginTypes = ObterexAccount.getInstance().getAvailableAccountTypes();
        // null or empty means the types are not cached yet, so the options are set only when the
        // fetch answers.
        if (availableLoginTypes == null || availableLoginTypes.isEmpty()) {
            // retrieve available login types first
            final ProgressDialog progressDialog = new ProgressDialog(ContextUtils.getActivity());
            progressDialog.setMessage(MSG_WAITING);
            progressDialog.show();

            ObterexAccount.getInstance().getAvailableAccountTypes(new OnRetrieveAccountTypesListener() {
                @Override
                public void onSuccess(List<ObterexAccountType> accountTypes) {
                    // The list from the fetch is used directly; showAtLocation later reads the
                    // cached list through getAvailableAccountTypes().
                    setVisibility(accountTypes);
                    progressDialog.dismiss();
                }

                @Override
                public void onError(ObterexError error) {
                    // On failure the options keep their layout state and only an alert is shown;
                    // the window is not dismissed here.
                    progressDialog.dismiss();
                	new AlertDialog.Builder(ContextUtils.getActivity())
                    .setTitle(ERROR_RETRIEVE_LOGIN_TYPES)
                    .setMessage("No available login types!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
                }
            });
        } else {
            setVisibility(availableLoginTypes);
        }
    }

    /**
     * Each flag is 1 only when the server offers that platform and it is not the session's current
     * type. For example, if the current type is Facebook and the list is {Facebook, VK}, only the
     * wide VK button is shown. Every option is hidden first, as the shared view keeps what an
     * earlier showing revealed.
     */
    private void setVisibility(List<ObterexAccountType> accountTypes) {
        // The section view with id com_obterex_sdk_account_bind is hidden too, so a list that
        // drops to one platform or none also removes it.
        for (View option : new View[] {fbBindBtn, vkBindBtn, wxBindBtn, gpBindBtn, fbWideBindBtn,
                vkWideBindBtn, wxWideBindBtn, gpWideBindBtn, bindEmailClickable,
                view.findViewById(R.id.com_obterex_sdk_account_bind)}) {
            option.setVisibility(View.GONE);
        }
    	// Current logged in account type.
    	ObterexAccountType currentType = ObterexSession.getInstance().getAccountType(); 

    	// Binding status. 0 -> not enabled/already logged.
    	int showFb = !currentType.equals(ObterexAccountType.Facebook)?(accountTypes.contains(ObterexAccountType.Facebook)?1:0):0;
        // Every flag is computed the same way; for example, with current type VK the VK flag is 0
        // whatever the list holds.
        int showVk = !currentType.equals(ObterexAccountType.VK)?(accountTypes.contains(ObterexAccountType.VK)?1:0):0;
        int showWx = !currentType.equals(ObterexAccountType.WeChat)?(accountTypes.contains(ObterexAccountType.WeChat)?1:0):0;
        int showGp = !currentType.equals(ObterexAccountType.GooglePlus)?(accountTypes.contains(ObterexAccountType.GooglePlus)?1:0):0;
        
        // The email link depends only on the current type, so it can show even when the return
        // below leaves every platform hidden.
        if(!currentType.equals(ObterexAccountType.Email)) {
        	bindEmailClickable.setVisibility(View.VISIBLE);
        }

        // If there aren't any bindings to make, TextView and "OR" will not be shown.
        if((showFb + showVk + showWx + showGp) == 0) {
        	// For example, current type Facebook with list {Facebook} gives all flags 0, so only
        	// the email link may be visible.
        	return;
        }
        
        if((showFb + showVk + showWx + showGp) == 1) {
        	// If there is only one binding, TextView and "OR" will not be shown either.
        	// A wide SNS button will be shown.
        	if(showFb == 1) {
        		fbWideBindBtn.setVisibility(View.VISIBLE);
        	} else if (showVk == 1) {
        		vkWideBindBtn.setVisibility(View.VISIBLE);
        	} else if (showWx == 1) {
        		wxWideBindBtn.setVisibility(View.VISIBLE);
        	} else if (showGp == 1) {
        		gpWideBindBtn.setVisibility(View.VISIBLE);
        	}
        } else {        
            // Two or more platforms; for example, current VK with list {Facebook, WeChat,
            // GooglePlus} gives a sum of 3, so the section view and three narrow buttons show.
            view.findViewById(R.id.com_obterex_sdk_account_bind).setVisibility(View.VISIBLE);
            if(showFb == 1) fbBindBtn.setVisibility(View.VISIBLE);
            if(showVk == 1) vkBindBtn.setVisibility(View.VISIBLE);
            if(showWx == 1) wxBindBtn.setVisibility(View.VISIBLE);
            if(showGp == 1) gpBindBtn.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // super is called first, then the contents are refreshed while the window is showing.
        super.showAtLocation(parent, gravity, x, y);
        TextView fpidText = (TextView)view.findViewById(R.id.com_obterex_sdk_account_fpid);
        // Always filled from the stored template, because after the first showing the view text
        // already holds an earlier fpid; {} is escaped because replaceAll takes a regular
        // expression.
        fpidText.setText(fpidTemplate.replaceAll("\\{\\}", ObterexSession.getInstance().getFpid()));
        // The window is built once: each showing offers the options of the session now logged in.
        List<ObterexAccountType> availableLoginTypes = ObterexAccount.getInstance().getAvailableAccountTypes();
        // Refreshed only from a cached list; when none is cached, the options set by the
        // constructor or an earlier showing remain.
        if (availableLoginTypes != null && !availableLoginTypes.isEmpty()) {
            setVisibility(availableLoginTypes);
        }
        // More than one window on the stack means there is one to return to, and dismiss() closes
        // only this window.
        if (PopupWindowManager.getInstance().getStackSize() > 1) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            backBtn.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the button's space so the layout does not shift.
            backBtn.setVisibility(View.INVISIBLE);
        }
    }
}
