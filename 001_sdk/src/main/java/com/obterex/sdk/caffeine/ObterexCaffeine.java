package com.obterex.sdk.caffeine;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexCaffeine extends BaseModule {

	private static final ObterexCaffeine instance = new ObterexCaffeine();
	private Map<String, BaseCaffeineHelper> paymentHelpers = new HashMap<String, BaseCaffeineHelper>();

	public static ObterexCaffeine getInstance() {
		return instance;
	}

	private ObterexCaffeine() {}

	@Override
	public void initialize(JSONObject config) throws Exception {
		if (isModuleInitialized()) {
			return;
		}
		JSONArray paymentHelpers = config.getJSONArray("adapters");
		for (int i = 0; i < paymentHelpers.length(); i++) {
		    String paymentHelper = paymentHelpers.getString(i).toLowerCase();
		    JSONObject paymentHelperConfig = config.getJSONObject(paymentHelper);
		    BaseCaffeineHelper paymentHelperInstance = this.getHelper(paymentHelper);
		    paymentHelperInstance.initialize(paymentHelperConfig);
		    this.paymentHelpers.put(paymentHelper, paymentHelperInstance);
		}
		this.moduleConfig = config;
		this.initialized = true;
	}

	@Override
	public boolean isUserLoginRequired() {
		return true;
	}

	// Resolves the helper singleton by name, e.g. "gcm" -> com.obterex.sdk.caffeine.gcm.ObterexGcmHelper
	private BaseCaffeineHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		helperName = helperName.toLowerCase();
		String className = String.format(
            "com.obterex.sdk.caffeine.%s.Obterex%c%sHelper",
			helperName,
			Character.toUpperCase(helperName.charAt(0)),
			helperName.substring(1)
		);
		return (BaseCaffeineHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
	}
}
