package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' ConnectionResult: the result code the SDK reads, and a failed
 * connection, with the activity that resolves it, when there is one.
 */
public final class ConnectionResult {

    /** Google Play services is there and usable. */
    public static final int SUCCESS = 0;

    private final Intent resolution;

    /** A failed connection that the activity of the intent resolves, or none when it is null. */
    public ConnectionResult(Intent resolution) {
        this.resolution = resolution;
    }

    /** Whether an activity resolves the failure. */
    public boolean hasResolution() {
        return resolution != null;
    }

    /** Start the activity that resolves the failure, for a result. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("No resolution");
        }
        activity.startActivityForResult(resolution, requestCode);
    }
}
