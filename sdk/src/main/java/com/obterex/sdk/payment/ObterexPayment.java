/*
 * Loads payment helpers named in a configuration and passes Android lifecycle callbacks on to
 * them, through one shared module instance. initialize reads the "adapters" list and resolves each
 * name to a helper singleton by reflection. It gives that helper its own config section and
 * registers it under the lowercased name. The queries and the onActivityResult and onDestroy
 * callbacks work only on helpers already in that map.
 */
package com.obterex.sdk.payment;

import android.content.Intent;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.internal.Validator;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ObterexPayment extends BaseModule {

	private static final String LOG_TAG = ObterexPayment.class.getSimpleName();

	private static final String PKG_NAME = "com.obterex.sdk.payment";
	private static final String HELPER_PREFIX = "Obterex";
	private static final String HELPER_SUFFIX = "Helper";
	/**
	 * Created on the first call to getInstance and reused afterwards.
	 */
	private static ObterexPayment instance = null;

	private HashMap<String, BasePaymentHelper> paymentHelpers = new HashMap<String, BasePaymentHelper>();

	public static ObterexPayment getInstance() {
		if (instance == null) {
			instance = new ObterexPayment();
		}
		return instance;
	}

	public void initialize(JSONObject config) throws JSONException {
		Validator.notNull(config, "config");
		Validator.isTrue(config.has("adapters"), "config.has(\"adapters\")");
		moduleConfig = config;

		JSONArray helpers = config.getJSONArray("adapters");
		for (int j = 0; j < helpers.length(); j++) {
			// Lowercasing makes one name serve as both the map key and the config section key, so
			// "Google" reads section "google".
			String helperName = helpers.getString(j).toLowerCase();
			try {
				BasePaymentHelper helper = getHelper(helperName);
				helper.initialize(config.getJSONObject(helperName));
				paymentHelpers.put(helperName, helper);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		Log.i(LOG_TAG, "{ObterexPayment.initialize()} --> Enabled helpers: "
				+ paymentHelpers.keySet().toString());
		initialized = true;
	}

	public String getModuleName() {
		return ObterexPayment.class.getSimpleName();
	}

	public boolean isUserLoginRequired() {
		return true;
	}

	@Override
	public ArrayList<String> getEnabledHelpers() {
		return new ArrayList<String>(paymentHelpers.keySet());
	}

	@Override
	public boolean isHelperEnabled(String helperName) {
		// Map keys are lowercase, so callers must pass the lowercased name.
		return isModuleInitialized() && paymentHelpers.containsKey(helperName)
				&& paymentHelpers.get(helperName).isHelperInitialized();
	}

	/**
	 * Only the first letter is uppercased, so "PayPal" becomes ObterexPaypalHelper. An empty name
	 * throws from substring, and initialize catches it.
	 */
	private BasePaymentHelper getHelper(String helperName)
			throws ClassNotFoundException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		// Resolves e.g. "google" to com.obterex.sdk.payment.google.ObterexGoogleHelper
		String helperClassName = PKG_NAME + "." + helperName + "." + HELPER_PREFIX
				+ helperName.substring(0, 1).toUpperCase()
				+ helperName.substring(1).toLowerCase() + HELPER_SUFFIX;
		return (BasePaymentHelper) ReflectionUtils.invokeStaticMethod(helperClassName,
				"getInstance", null, new Object[0]);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every registered helper receives every result, in HashMap order.
		for (String key : paymentHelpers.keySet()) {
			BasePaymentHelper paymentHelper = paymentHelpers.get(key);
			paymentHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onDestroy() {
		for (String key : paymentHelpers.keySet()) {
			BasePaymentHelper paymentHelper = paymentHelpers.get(key);
			paymentHelper.onDestroy();
		}
	}

}
