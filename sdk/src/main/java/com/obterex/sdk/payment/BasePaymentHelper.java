/*
 * Base type for payment helpers: subclasses implement initialize and canMakePurchases and may
 * override any of the empty user, payment, lifecycle and activity-result hooks. The getters return
 * helperInitialized and helperConfig, which stay false and null until a subclass sets them in
 * initialize.
 */
package com.obterex.sdk.payment;

import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

public abstract class BasePaymentHelper
{

	/**
	 * False until a subclass sets it, which the shown subclass does only at the end of a
	 * successful initialize.
	 */
	protected boolean helperInitialized;
	protected JSONObject helperConfig;

	public abstract void initialize(JSONObject config) throws Exception;

	public abstract boolean canMakePurchases();

	public String getHelperName()
	{
		String className = this.getClass().getSimpleName();
		// The regex strips every occurrence of either word. For example, ObterexGoogleiabHelper
		// becomes "googleiab".
		return className.replaceAll("Obterex|Helper", "").toLowerCase();
	}

	public JSONObject getHelperConfig()
	{
		return helperConfig;
	}

	public boolean isHelperInitialized()
	{
		return helperInitialized;
	}

	public void onNewUser(String uid)
	{}

	public void onUserLogin(String uid)
	{}

	public void onUserLogout()
	{}

	public void onUserInfoUpdate(Map<String, String> userInfo)
	{}

	public void onPayment(Map<String, String> paymentInfo)
	{}

	public void onStart()
	{}

	public void onResume()
	{}

	public void onPause()
	{}

	public void onStop()
	{}

	public void onDestroy()
	{}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

}
