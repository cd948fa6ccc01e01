package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' GcmListenerService: the Service a GCM message reaches, with
 * the one member the SDK overrides.
 */
public abstract class GcmListenerService extends Service {

    /** Called with a message's sender and data; does nothing unless overridden. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
