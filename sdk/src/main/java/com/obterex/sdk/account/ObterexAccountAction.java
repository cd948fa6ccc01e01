package com.obterex.sdk.account;

/**
 * The window most recently opened through ObterexAccount, used to route bind and logout results.
 */
public enum ObterexAccountAction {
    ShowLoginWindow, // Show the main login window.

    ShowBindAccountWindow, // Show bind account window.

    ShowUserCenterWindow // Show user center window.

}
