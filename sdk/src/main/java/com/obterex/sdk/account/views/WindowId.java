package com.obterex.sdk.account.views;

/**
 * Each window passes its id to FunPopupWindow. WindowManager compares ids to avoid showing the same
 * window twice in a row.
 */
public enum WindowId {
    MainLogin,
    EmailLogin,
    Register,
    BindAccount,
    BindAccountWithEmail,
    ResetPassword,
    SwitchAccount,
    UserCenter
}
