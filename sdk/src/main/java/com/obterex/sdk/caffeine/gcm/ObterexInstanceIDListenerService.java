/*
 * When the push token is rotated, clears the sent flag before restarting the registration service,
 * so that service fetches and uploads the new token.
 */
package com.obterex.sdk.caffeine.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.obterex.sdk.utils.LocalStorageUtils;

public class ObterexInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        LocalStorageUtils.save(ObterexRegisterIntentService.KEY_SENT_TOKEN_TO_SERVER, false);
        Intent intent = new Intent(this, ObterexRegisterIntentService.class);
        startService(intent);
    }

}
