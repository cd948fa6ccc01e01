/*
 * Integrates Localytics using the application context and a key from a JSON config, passes event
 * tags straight through, and ties its sessions to activity pause and resume.
 */
package com.obterex.sdk.marketing.localytics;

import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.localytics.android.Localytics;

import java.util.Map;

import org.json.JSONObject;

public class ObterexLocalyticsHelper extends BaseMarketingHelper
{

	private static final ObterexLocalyticsHelper instance = new ObterexLocalyticsHelper();

	public static ObterexLocalyticsHelper getInstance()
	{
		return instance;
	}

	private String appKey;

	@Override
	public void initialize(JSONObject config) throws Exception
	{
		if (isHelperInitialized())
		{
			return;
		}

		this.appKey = config.getString("app_key");
		Localytics.integrate(ContextUtils.getCurrentActivity().getApplicationContext(), this.appKey);

		this.helperConfig = config;
		this.helperInitialized = true;
	}

	public void tagEvent(String eventTag, Map<String, String> attributes)
	{
		Localytics.tagEvent(eventTag, attributes);
	}

	@Override
	public void onPause()
	{
		// Pause closes the session and resume opens one, and each is followed by an upload, so a
		// session spans one resumed-to-paused stretch of the activity.
		Localytics.closeSession();
		Localytics.upload();
	}

	@Override
	public void onResume()
	{
		Localytics.openSession();
		Localytics.upload();
	}
}
