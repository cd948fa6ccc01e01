package com.obterex.sdk.marketing;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexMarketing extends BaseModule {
    private static final ObterexMarketing instance = new ObterexMarketing();
    private Map<String, BaseMarketingHelper> marketingHelpers = new HashMap<>();

    public static ObterexMarketing getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        if (isModuleInitialized()) {
            return;
        }

        // Each name in "adapters" also needs a config object under its lowercased name.
        JSONArray helpers = config.getJSONArray("adapters");

        for (int i = 0; i < helpers.length(); ++i) {
            String helperName = helpers.getString(i).toLowerCase();
            // getJSONObject throws when that config is missing. Helpers already registered stay in
            // the map, but the module stays uninitialized, so a retry initializes them again.
            JSONObject helperConfig = config.getJSONObject(helperName);
            BaseMarketingHelper helperInstance = getHelper(helperName);
            helperInstance.initialize(helperConfig);
            marketingHelpers.put(helperName, helperInstance);
        }

        moduleConfig = config;
        initialized = true;
    }

    private BaseMarketingHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        helperName = helperName.toLowerCase();
        // "adjust" maps to com.obterex.sdk.marketing.adjust.ObterexAdjustHelper, which must have a
        // static getInstance. An empty name throws at charAt(0).
        String className = String.format("com.obterex.sdk.marketing.%s.Obterex%c%sHelper",
                helperName, Character.toUpperCase(helperName.charAt(0)), helperName.substring(1));
        return (BaseMarketingHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public void onStart() {
        // Helpers are called in HashMap order, not in the order they were listed in "adapters".
        for (String key : marketingHelpers.keySet()) {
            BaseMarketingHelper marketingHelper = marketingHelpers.get(key);
            marketingHelper.onStart();
        }
    }

    @Override
    public void onStop() {
        for (String key : marketingHelpers.keySet()) {
            BaseMarketingHelper marketingHelper = marketingHelpers.get(key);
            marketingHelper.onStop();
        }
    }

    @Override
    public void onPause() {
        for (String key : marketingHelpers.keySet()) {
            BaseMarketingHelper marketingHelper = marketingHelpers.get(key);
            marketingHelper.onPause();
        }
    }

    @Override
    public void onResume () {
        for (String key : marketingHelpers.keySet()) {
            BaseMarketingHelper marketingHelper = marketingHelpers.get(key);
            marketingHelper.onResume();
        }
    }

    @Override
    public void onDestroy () {
        for (String key : marketingHelpers.keySet()) {
            BaseMarketingHelper marketingHelper = marketingHelpers.get(key);
            marketingHelper.onDestroy();
        }
    }

    public void onUserLogin() {
        for (String key : marketingHelpers.keySet()) {
            BaseMarketingHelper marketingHelper = marketingHelpers.get(key);
            marketingHelper.onUserLogin();
        }
    }
}
