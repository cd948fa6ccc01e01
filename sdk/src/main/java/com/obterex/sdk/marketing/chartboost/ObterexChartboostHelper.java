/*
 * Starts Chartboost with the app id and signature from a JSON config and relays the start, stop,
 * pause and resume callbacks to it, each time passing whatever activity ContextUtils reports as
 * current. A repeat initialize returns at once.
 */
package com.obterex.sdk.marketing.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONObject;

public class ObterexChartboostHelper extends BaseMarketingHelper
{

	private static final ObterexChartboostHelper instance = new ObterexChartboostHelper();

	private String appId;
	private String appSig;

	@Override
	public void initialize(JSONObject config) throws Exception
	{
		if (isHelperInitialized())
		{
			return;
		}

		this.appId = config.getString("app_id");
		this.appSig = config.getString("app_sig");

		Activity activity = ContextUtils.getCurrentActivity();
		// startWithAppId runs before onCreate on the same activity. A missing app_id or app_sig
		// key throws before either call and leaves the helper uninitialized.
		Chartboost.startWithAppId(activity, appId, appSig);
		Chartboost.onCreate(activity);

		this.helperConfig = config;
		this.helperInitialized = true;
	}

	@Override
	public void onStart()
	{
		Chartboost.onStart(ContextUtils.getCurrentActivity());
	}

	@Override
	public void onStop()
	{
		Chartboost.onStop(ContextUtils.getCurrentActivity());
	}

	@Override
	public void onPause()
	{
		Chartboost.onPause(ContextUtils.getCurrentActivity());
	}

	@Override
	public void onResume()
	{
		Chartboost.onResume(ContextUtils.getCurrentActivity());
	}
}
