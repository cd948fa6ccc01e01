/*
 * Wraps the Localytics SDK as a lazily created singleton marketing helper: initialize reads
 * "app_key" from a JSON config, integrates Localytics with the current activity's application
 * context and marks the helper initialized, while pause and resume close or open a session and
 * each request an upload.
 */
package com.obterex.sdk.marketing.localytics;

import com.obterex.sdk.internal.Validator;
import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.localytics.android.Localytics;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalyticsHelper extends BaseMarketingHelper {

	private static final String LOG_TAG = LocalyticsHelper.class
			.getSimpleName();
	
	private static LocalyticsHelper instance;

	private String appKey;

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized LocalyticsHelper getInstance() {
		if (instance == null) {
			instance = new LocalyticsHelper();
		}
		return instance;
	}

	@Override
	public void initialize(JSONObject config) throws JSONException {
		Validator.notNull(config, "config");
		// The key's presence is checked before getString, ahead of any Localytics call.
		Validator.isTrue(config.has("app_key"), "config.has(\"app_key\")");
		this.appKey = config.getString("app_key");
		Localytics.integrate(ContextUtils.getActivity().getApplicationContext(),
				this.appKey);
		this.helperInitialized = true;
	}

	@Override
	public String getHelperName() {
		return LocalyticsHelper.class.getSimpleName();
	}

	@Override
	public void onPause() {
		Localytics.closeSession();
		Localytics.upload();
	}

	@Override
	public void onResume() {
		Localytics.openSession();
		Localytics.upload();
	}

}
