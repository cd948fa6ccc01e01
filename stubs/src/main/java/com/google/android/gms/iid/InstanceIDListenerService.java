package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' InstanceIDListenerService: the Service told when the app's
 * tokens must be fetched again, with the one member the SDK overrides.
 */
public abstract class InstanceIDListenerService extends Service {

    /** Called when the tokens must be fetched again; does nothing unless overridden. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
