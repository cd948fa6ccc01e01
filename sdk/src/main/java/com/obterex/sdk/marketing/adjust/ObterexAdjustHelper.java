/*
 * Starts Adjust tracking from a JSON config, forwards activity pause and resume to it, and on user
 * login sends one event named by the configured first-launch token, tagged with the current user's
 * fpid. initialize must run first, because the login event uses the token it stores. A repeat
 * initialize returns at once.
 */
package com.obterex.sdk.marketing.adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.internal.RuntimeConstants;

import org.json.JSONObject;

public class ObterexAdjustHelper extends BaseMarketingHelper
{

	private static final ObterexAdjustHelper instance = new ObterexAdjustHelper();

	public static ObterexAdjustHelper getInstance()
	{
		return instance;
	}

	private String appToken;
	private String firstLaunchEventToken;
	/**
	 * Stays false unless the config has enable_resend_event. When true, the login event is sent on
	 * every login, not only on the first launch.
	 */
	private boolean isResendEventEnabled;

	@Override
	public void initialize(JSONObject config) throws Exception
	{
		if (isHelperInitialized())
		{
			return;
		}

		// getString throws JSONException when a key is missing, so a config without app_token or
		// first_launch_event_token leaves the helper uninitialized.
		this.appToken = config.getString("app_token");
		this.firstLaunchEventToken = config.getString("first_launch_event_token");
		if (config.has("enable_resend_event"))
		{
			this.isResendEventEnabled = config.getBoolean("enable_resend_event");
		}
		String environment = RuntimeConstants.getEnviron();
		AdjustConfig adjustConfig = new AdjustConfig(ContextUtils.getCurrentActivity(), this.appToken, environment);
		adjustConfig.setLogLevel(LogLevel.VERBOSE);
		Adjust.onCreate(adjustConfig);

		this.helperConfig = config;
		this.helperInitialized = true;
	}

	@Override
	public void onPause()
	{
		Adjust.onPause();
	}

	@Override
	public void onResume()
	{
		Adjust.onResume();
	}

	/**
	 * 登录事件
	 */
	@Override
	public void onUserLogin()
	{
		if (ObterexSdk.isFirstLaunch() || this.isResendEventEnabled)
		{
			String fpid = ContextUtils.getCurrentUser().getFpid();
			AdjustEvent event = new AdjustEvent(this.firstLaunchEventToken);
			event.addPartnerParameter("fpid", fpid);
			Adjust.trackEvent(event);
		}
	}
}
