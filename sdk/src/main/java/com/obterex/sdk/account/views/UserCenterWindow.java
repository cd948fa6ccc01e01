package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.R;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.utils.ContextUtils;

import java.util.Timer;
import java.util.TimerTask;

public final class UserCenterWindow extends FunPopupWindow {

    /**
     * Inflated once when the class loads and shared by every instance.
     */
    private static final View view;
    /**
     * The fpid field's layout text, "ID: {}", kept because each fill replaces the shared view's text.
     */
    private static final String fpidTemplate;
    /**
     * Updates the online time while this user center is open; close() stops it.
     */
    private final Timer timer = new Timer();

    static {
        final Activity activity = ContextUtils.getActivity();
        final LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.com_obterex_sdk_account_user_center_popup, null);
        fpidTemplate = ((TextView) view.findViewById(R.id.fpid_field)).getText().toString();
    }

    public UserCenterWindow() {
        super(view);

        Button faqBtn = (Button) view.findViewById(R.id.com_obterex_sdk_account_helpshift_faq_button);
        Button bindAccountBtn = (Button) view.findViewById(R.id.com_obterex_sdk_account_bind_account_button);
        TextView logoutClickable = (TextView) view.findViewById(R.id.com_obterex_sdk_account_logout_clickable);
        final Button closeButton = (Button) view.findViewById(R.id.com_obterex_sdk_account_close_button);

        // The user closes the user center here; the account is told through close().
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        closeButton.setTransformationMethod(null);

        // Labels are shown exactly as in the layout rather than transformed by the theme, such as
        // to all caps.
        faqBtn.setTransformationMethod(null);
        bindAccountBtn.setTransformationMethod(null);

        // Show the FAQ button if the Helpshift module is enabled.
        if (ObterexSdk.isModuleEnabled("helpshift")) {
            faqBtn.setVisibility(View.VISIBLE);

            faqBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ObterexSdk.call("helpshift.showFAQs");
                }
            });
        }

        // Enable logout if it's allowed.
        if (ObterexAccount.getInstance().isLogoutEnabled()) {
            logoutClickable.setVisibility(View.VISIBLE);

            // Set logout button listener
            logoutClickable.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ObterexAccount.getInstance().logout();
                }
            });
        }

        // Enable bind account button if it's allowed.
        if (ObterexAccount.getInstance().isBindAccountEnabled()) {
            bindAccountBtn.setVisibility(View.VISIBLE);

            // Set bind account button listener
            bindAccountBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopupWindowManager.getInstance().showBindAccountWindow();
                }
            });
        }

        // Set fpid and online time fields
        final TextView fpidField = (TextView) view.findViewById(R.id.fpid_field);
        final TextView onlineTimeField = (TextView) view.findViewById(R.id.online_time_field);
        // The layout text is a template; every "{}" is replaced with the session fpid, so "ID: {}"
        // becomes "ID: 12345".
        fpidField.setText(fpidTemplate.replaceAll("\\{\\}", ObterexSession.getInstance().getFpid()));

        // Online time is in milliseconds, and formatElapsedTime takes seconds: 3725000 ms becomes
        // 3725 s and shows as "1:02:05".
        String diff = DateUtils.formatElapsedTime(ObterexAccount.getInstance().getOnlineTime() / DateUtils.SECOND_IN_MILLIS);
        onlineTimeField.setText("Online time: " + diff);

        // Update online time periodically.
        // The first tick comes after one second, then one every second. The timer thread cannot
        // touch views, so each update is posted to the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                final Activity activity = ContextUtils.getActivity();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String diff = DateUtils.formatElapsedTime(ObterexAccount.getInstance().getOnlineTime() / DateUtils.SECOND_IN_MILLIS);
                        onlineTimeField.setText("Online time: " + diff);
                    }
                });
            }
        }, DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Use this instead of dismiss alone so the account is told that the user center closed.
     */
    public void close() {
        timer.cancel();
        // Notify callback as soon as window is closed.
        dismiss();
        ObterexAccount.getInstance().onUserCenterClosed();
    }
}
