package com.obterex.sdk.account;

/**
 * Each status carries an integer code from getIntValue. Code 9 is unused, so the codes go from 8
 * to 10.
 */
public enum ObterexAccountStatus {
	
	LoggedInUnknown(-1), // Logged in, unknown by now.

    LoggedInExpress(0), // Logged in by Obterex Express.

    LoggedInFacebook(1), // Logged in by Facebook.

    LoggedInEmail(2), // Logged in by email.

    Logout(3), // User logs out.

    NoChange(4), // No change for user status.

    NotLoggedIn(5), // Not logged in.

    Error(6), // Error.

    LoggedInWechat(7), // Logged in by WeChat.

    LoggedInVK(8), // Logged in by VK.

    LoggedInGooglePlus(10); // Logged in by Google Plus.

	private int accountCode;
	
	private ObterexAccountStatus(int code) {
		this.accountCode = code;
	}
	
	private static ObterexAccountStatus[] values = null;
	
	/**
	 * Any type not listed maps to LoggedInUnknown. A null type throws NullPointerException in the
	 * switch.
	 */
	public static ObterexAccountStatus fromAccountType(ObterexAccountType accountType) {
        switch (accountType) {
            case Express: return ObterexAccountStatus.LoggedInExpress;
            case Facebook: return ObterexAccountStatus.LoggedInFacebook;
            case Email: return ObterexAccountStatus.LoggedInEmail;
            case WeChat: return ObterexAccountStatus.LoggedInWechat;
            case VK: return ObterexAccountStatus.LoggedInVK;
            default: return ObterexAccountStatus.LoggedInUnknown;
        }
    }
	
	public int getIntValue() {
		return this.accountCode;
	}

}
