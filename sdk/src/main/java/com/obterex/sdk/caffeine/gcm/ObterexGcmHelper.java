/*
 * Starts push-token registration once Google Play Services is confirmed available. The shared
 * instance copies the sender id and the optional registry address from the config into static
 * fields of ObterexRegisterIntentService. It then starts that service, which reads those fields
 * when it runs.
 */
package com.obterex.sdk.caffeine.gcm;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.obterex.sdk.caffeine.BaseCaffeineHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class ObterexGcmHelper extends BaseCaffeineHelper {

	private static final String LOG_TAG = ObterexGcmHelper.class.getSimpleName();
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final ObterexGcmHelper instance = new ObterexGcmHelper();

	public static ObterexGcmHelper getInstance() {
		return instance;
	}

	@Override
	public void initialize(JSONObject config) throws JSONException {
		// Returns early once a run has succeeded. A run that stops early leaves the flag false, so
		// it can be retried.
		if (isHelperInitialized()) {
			return;
		}
		if (!checkPlayServices()) {
			return;
		}
		Activity activity = ContextUtils.getCurrentActivity();
		// A missing sender_id throws here, before any state changes. The statics are set before
		// startService so that the service sees them.
		ObterexRegisterIntentService.setSenderId(config.getString("sender_id"));
		ObterexRegisterIntentService.setApiAddDevice(config.optString("api_add_device", null));
		Intent intent = new Intent(activity, ObterexRegisterIntentService.class);
		activity.startService(intent);
		this.helperConfig = config;
		this.helperInitialized = true;
	}

	private boolean checkPlayServices() {
		Activity activity = ContextUtils.getCurrentActivity();
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// A recoverable problem shows the Play Services fix-it dialog. In every failing
				// case initialization stops for now.
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.e(LOG_TAG, "Device not supported.");
			}
			return false;
		}
		return true;
	}

}
