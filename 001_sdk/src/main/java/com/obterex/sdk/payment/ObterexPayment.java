package com.obterex.sdk.payment;

import android.content.Intent;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexPayment extends BaseModule
{

	private static final ObterexPayment instance = new ObterexPayment();

	public static ObterexPayment getInstance()
	{
		return instance;
	}

	private Map<String, BasePaymentHelper> paymentHelpers = new HashMap<>();

	private ObterexPayment()
	{}

	@Override
	public void initialize(JSONObject config) throws Exception
	{
		if (isModuleInitialized())
		{
			return;
		}

		// Each adapter name must also be a key in config holding that adapter's settings. A
		// missing key or a failing helper throws and leaves the module uninitialized, while
		// helpers processed earlier remain in the map.
		JSONArray helpers = config.getJSONArray("adapters");
		for (int i = 0; i < helpers.length(); i++)
		{
			// Lowercased so that any casing maps to one config key and one package. A duplicate
			// name overwrites the same map entry.
			String helperName = helpers.getString(i).toLowerCase();
			JSONObject helperConfig = config.getJSONObject(helperName);
			BasePaymentHelper helperInstance = this.getHelper(helperName);
			helperInstance.initialize(helperConfig);
			this.paymentHelpers.put(helperName, helperInstance);
		}

		this.moduleConfig = config;
		this.initialized = true;
	}

	@Override
	public boolean isUserLoginRequired()
	{
		return true;
	}

	private BasePaymentHelper getHelper(String helperName)
			throws ClassNotFoundException,
			NoSuchMethodException,
			IllegalAccessException,
			InvocationTargetException
	{
		helperName = helperName.toLowerCase();
		// For example, "googleiab" resolves to
		// com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper. That class must expose a
		// static getInstance(). An empty name throws at charAt(0).
		String className = String.format("com.obterex.sdk.payment.%s.Obterex%c%sHelper",
				helperName,
				Character.toUpperCase(helperName.charAt(0)),
				helperName.substring(1));
		return (BasePaymentHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
	}

	@Override
	public void onDestroy()
	{
		// Iteration order follows the HashMap and is unspecified, so no helper can rely on running
		// before another.
		for (String key : this.paymentHelpers.keySet())
		{
			BasePaymentHelper paymentHelper = this.paymentHelpers.get(key);
			paymentHelper.onDestroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (String key : this.paymentHelpers.keySet())
		{
			BasePaymentHelper paymentHelper = this.paymentHelpers.get(key);
			paymentHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
}
