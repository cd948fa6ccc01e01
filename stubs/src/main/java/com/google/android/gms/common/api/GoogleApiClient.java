package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient. connect signs in the device's Google
 * account (the first account of type "com.google" that the AccountManager has) and tells the
 * connection callbacks; with no such account it tells the failed-connection listeners, with the
 * system's "add account" screen as the resolution. The callbacks are called at once.
 */
public final class GoogleApiClient {

    private static final String ACCOUNT_TYPE = "com.google";

    /** Gets the connection's events. */
    public interface ConnectionCallbacks {
        /** The client is connected. */
        void onConnected(Bundle connectionHint);

        /** The connection was suspended. */
        void onConnectionSuspended(int cause);
    }

    /** Gets the failed connections. */
    public interface OnConnectionFailedListener {
        /** The connection failed. */
        void onConnectionFailed(ConnectionResult result);
    }

    /** Builds a client. */
    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<Object> apisAndScopes = new ArrayList<Object>();

        /** A builder of a client for the context. */
        public Builder(Context context) {
            this.context = context;
        }

        /** Add connection callbacks. */
        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            callbacks.add(connectionCallbacks);
            return this;
        }

        /** Add a failed-connection listener. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** Add an API the client uses. */
        public Builder addApi(Api api) {
            apisAndScopes.add(api);
            return this;
        }

        /** Add a scope the client asks. */
        public Builder addScope(Scope scope) {
            apisAndScopes.add(scope);
            return this;
        }

        /** The client. */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private Account account;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    /** Connect, signing in the device's Google account. */
    public void connect() {
        Account[] accounts = AccountManager.get(builder.context.getApplicationContext()).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                    .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {ACCOUNT_TYPE});
            for (OnConnectionFailedListener listener : builder.failedListeners) {
                listener.onConnectionFailed(new ConnectionResult(addAccount));
            }
            return;
        }
        account = accounts[0];
        for (ConnectionCallbacks callbacks : builder.callbacks) {
            callbacks.onConnected(null);
        }
    }

    /** Whether the client is connected. */
    public boolean isConnected() {
        return account != null;
    }

    /** Disconnect. */
    public void disconnect() {
        account = null;
    }

    /** The name of the signed-in account, or null when not connected. */
    public String getAccountName() {
        return account == null ? null : account.name;
    }
}
