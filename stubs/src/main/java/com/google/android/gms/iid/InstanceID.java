package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for Google Play services' InstanceID, with only the members the SDK calls: a token is
 * computed from the app's package, the sender id and the scope (SHA-256, as hex), so one app and
 * sender always get the same token.
 */
public final class InstanceID {

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    /** The InstanceID of the context's app. */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** The token for the sender (authorized entity) and scope; extras are not used. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String source = context.getPackageName() + "|" + authorizedEntity + "|" + scope;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
