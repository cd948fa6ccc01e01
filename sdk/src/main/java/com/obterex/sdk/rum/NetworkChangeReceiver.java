package com.obterex.sdk.rum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells ObterexRum of each change of the active network, as the state before and the state after
 * it: the network's type name ("WIFI", "MOBILE", ...) or "NONE" when no network is connected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static String networkState;

    /**
     * Register for connectivity changes, starting from the current network state.
     *
     * @param context The context whose application registers the receiver.
     */
    public static void initialize(Context context) {
        networkState = getNetworkState(context);
        context.getApplicationContext().registerReceiver(new NetworkChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast that leaves the state as it was (the sticky one on registering) is no change.
        String currentState = getNetworkState(context);
        if (!currentState.equals(networkState)) {
            String sourceState = networkState;
            networkState = currentState;
            ObterexRum.getInstance().onNetworkChange(sourceState, currentState);
        }
    }

    private static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }
}
