/*
 * Builds request signatures in two schemes: v1 hashes a Bundle's values together with a derived
 * salt, and v3 signs text with HMAC-SHA256 under the game key.
 */
package com.obterex.sdk.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.obterex.sdk.internal.RuntimeConstants;
import com.obterex.sdk.utils.DeviceUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RequestParamsBuilder {
    private static final String LOG_TAG = RequestParamsBuilder.class.getSimpleName();

    private static final String V1_SEPARATOR = "#";
    private static final String V3_SEPARATOR = "&";
    private static final String HMAC_SHA256 = "HmacSHA256";
    private static final String SIG_PREFIX = "FP ";


    // region v1.0
    public static String generateSignatureV1(Bundle parameters) {
        String encodeSalt = ObterexAccount.getInstance().getEncodeSalt();
        String desKey = ObterexAccount.getInstance().getDesKey();

        List<String> keys = new ArrayList<>(parameters.keySet());
        // Sorting the keys makes the joined string independent of Bundle iteration order, so equal
        // parameter sets give equal signatures.
        Collections.sort(keys);

        List<String> values = new ArrayList<>();
        for (String key : keys) {
            values.add(parameters.getString(key));
        }
        // For {b="2", a="1"} this gives "1#2", and the digest input becomes "1#2#" followed by the
        // salt.
        String s = TextUtils.join(V1_SEPARATOR, values);
        // The stored salt is Base64-decoded and then passed with the DES key through
        // DeviceUtils.des before it is appended.
        String salt = DeviceUtils.des(new String(Base64.decode(encodeSalt, 0)), desKey);
        return DeviceUtils.md5(s + V1_SEPARATOR + salt);
    }
    // endregion

    // region v3.0
    public static String generateSignatureV3(String text) {
        try {
            String result = DeviceUtils.encryptHmacSha256(text, RuntimeConstants.getGameKey());
            // The result has the form "FP <gameId>:<hmac>"; the prefix's trailing space separates
            // the scheme tag from the game id.
            return String.format("%s%s:%s", SIG_PREFIX, RuntimeConstants.getGameId(), result);
        } catch (NoSuchAlgorithmException | InvalidKeyException ex) {
            // Callers get null instead of an exception when the HMAC algorithm or the key is
            // rejected.
            return null;
        }
    }
    // endregion
}
