/*
 * Singleton module that loads the marketing helpers listed in the config's "adapters" array by
 * reflection, initializes each helper with its own sub-object of the same config, and then
 * forwards lifecycle and login callbacks to them. The helpers live in a map keyed by lowercased
 * adapter name. initialize must run before the forwarding methods do anything, because until then
 * the map is empty.
 */
package com.obterex.sdk.marketing;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.internal.Validator;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ObterexMarketing extends BaseModule {

    private static final String LOG_TAG = ObterexMarketing.class.getSimpleName();

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls share
     * one object.
     */
    private static ObterexMarketing instance;
    private static final String PKG_NAME = "com.obterex.sdk.marketing";
    private static final String HELPER_SUFFIX = "Helper";

    /**
     * Filled only by initialize, with lowercased adapter names as keys.
     */
    private HashMap<String, BaseMarketingHelper> marketingHelpers = new HashMap<String, BaseMarketingHelper>();

    // =============================================================================================
    // Inheriting Methods
    // =============================================================================================

    public static synchronized ObterexMarketing getInstance() {
        if(instance == null) {
            instance = new ObterexMarketing();
        }
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws JSONException {
        // Validate config.
        Validator.notNull(config,"config");
        Validator.isTrue(config.has("adapters"),"config.has(\"adapters\")");

        // Stored before any helper loads, so it is kept even when a helper later fails.
        moduleConfig = config;

        JSONArray helpers = config.getJSONArray("adapters");
        for(int i = 0; i < helpers.length(); i++) {
            // The key is lowercased, so an entry "Adjust" needs a config object under "adjust",
            // and isHelperEnabled must be asked for "adjust".
            String helperName = helpers.getString(i).toLowerCase();
            try {
                BaseMarketingHelper loadedHelper = getHelper(helperName);
                loadedHelper.initialize(config.getJSONObject(helperName));
                marketingHelpers.put(helperName, loadedHelper);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        Log.i(LOG_TAG, "{ObterexMarketing.initialize()} --> Enabled helpers: "
                + marketingHelpers.keySet().toString());
        // Reached only when every listed adapter loaded; an empty "adapters" array still sets
        // this.
        initialized = true;
    }

    @Override
    public String getModuleName() {
        return ObterexMarketing.class.getSimpleName();
    }

    // =============================================================================================
    // Public Methods
    // =============================================================================================

    public ArrayList<String> getEnabledHelpers() {
        // Returns a copy, so editing the list does not change the loaded helpers.
        return new ArrayList<String>(marketingHelpers.keySet());
    }

    /**
     * Expects the lowercased name used as the map key.
     */
    public boolean isHelperEnabled(String helperName) {
        return isModuleInitialized()
                && marketingHelpers.containsKey(helperName)
                && marketingHelpers.get(helperName).isHelperInitialized();
    }

    /**
     * Each forwarding method visits helpers in HashMap order, which is not the order given in
     * "adapters".
     */
    public void onDestroy() {
        for(String key : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(key);
            helper.onDestroy();
        }
    }

    public void onStart() {
        for(String key : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(key);
            helper.onStart();
        }
    }

    public void onStop() {
        for(String key : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(key);
            helper.onStop();
        }
    }

    public void onPause() {
        for(String key : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(key);
            helper.onPause();
        }
    }

    public void onResume() {
        for(String key : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(key);
            helper.onResume();
        }
    }

    public void onUserLoggedIn() {
        for(String key : marketingHelpers.keySet()) {
            BaseMarketingHelper helper = marketingHelpers.get(key);
            helper.onUserLoggedIn();
        }
    }

    // =============================================================================================
    // Private Methods
    // =============================================================================================

    private BaseMarketingHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // For example, "adjust" maps to com.obterex.sdk.marketing.adjust.AdjustHelper. An empty
        // name throws here and stops initialize.
        String helperClassName = PKG_NAME + "." + helperName + "."
                + helperName.substring(0, 1).toUpperCase(Locale.US)
                + helperName.substring(1).toLowerCase(Locale.US)
                + HELPER_SUFFIX;
        // Calls the helper class's static no-argument getInstance; the cast throws
        // ClassCastException if the result is not a BaseMarketingHelper.
        return (BaseMarketingHelper) ReflectionUtils.invokeStaticMethod(
                helperClassName, "getInstance", null, new Object[0]);
    }

}
