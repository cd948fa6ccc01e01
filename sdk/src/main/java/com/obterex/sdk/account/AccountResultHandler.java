package com.obterex.sdk.account;

import com.obterex.sdk.ObterexError;

/**
 * Every callback is an empty no-op, so a game overrides only the events it needs. Each success,
 * error, logout or close callback is followed by onAccountStatusChange, whose session argument is
 * null for errors, logout and no change.
 */
public class AccountResultHandler {
	
	/**
	 * Once login succeeds, this method is called.
	 * @param session Information about user session.
	 */
	public void onLoginSuccess(ObterexSession session) {}
	
	/**
	 * Once login fails, this method is called.
	 * @param error Error information.
	 */
	public void onLoginError(ObterexError error) {}

	/**
	 * Once account binding succeeds, this method is called.
	 * @param session Information about user session.
	 */
	public void onBindAccountSuccess(ObterexSession session) {}
	
	/**
	 * Once account binding fails, this method is called.
	 * @param error Error information.
	 */
	public void onBindAccountError(ObterexError error) {}

    /**
     * Once user logs out, this method is called. User may log back in later.
     */
	public void onLogout() {}

    /**
     * Once user closes the User Center dialog, this method is called.
     */
    public void onUserCenterClosedWithNoChanges() {}

    /**
     * Once the little welcome popup window disappears, this method is called.
     * You may want to do certain in-game stuff once this event occurs.
     */
    public void onWelcomeMsgDisappear() {}

    /**
     * Once account status changes, this method is called.
     */
    public void onAccountStatusChange(ObterexAccountStatus accountStatus, ObterexSession session, ObterexError error) {}

}
