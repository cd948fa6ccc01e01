package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' GoogleAuthUtil: it gives a token, made from the account and
 * the scope, for a Google account on the device and an "oauth2:" scope, and refuses others.
 */
public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /** A token of the account for the scope. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("Unknown scope: " + scope);
        }
        for (Account account : AccountManager.get(context.getApplicationContext()).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "ya29." + Integer.toHexString((accountName + " " + scope).hashCode());
            }
        }
        throw new GoogleAuthException("Unknown account: " + accountName);
    }
}
