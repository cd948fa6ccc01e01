/*
 * Reads the "adapters" array from a module config, builds a helper class name from each entry,
 * gets that class's singleton through reflection and initializes it with the config object stored
 * under the same lower-cased name. Helpers that initialize are kept in a static map keyed by name.
 * Initialization is marked done only after every listed helper succeeds, and later calls then
 * return at once.
 */
package com.obterex.sdk.caffeine;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and initializes the Caffeine helpers listed in the module config.
 */
public final class ObterexCaffeine extends BaseModule {
    private static final String LOG_TAG = ObterexCaffeine.class
            .getSimpleName();

    private static final String PKG_NAME = "com.obterex.sdk.caffeine";
    private static final String HELPER_PREFIX = "Obterex";
    private static final String HELPER_SUFFIX = "Helper";

    private static ObterexCaffeine instance;

    /**
     * Static, so it is shared by all instances; helpers added before a failure stay in it.
     */
    private static HashMap<String, BaseCaffeineHelper> caffeineHelpers = new HashMap<String, BaseCaffeineHelper>();

    public ObterexCaffeine() {
        super();
    }

    public static ObterexCaffeine getInstance() {
        if (instance == null) {
            instance = new ObterexCaffeine();
        }
        return instance;
    }

    public void initialize(JSONObject config) throws JSONException {
        if (isModuleInitialized()) {
            return;
        }

        // getJSONArray throws JSONException if "adapters" is absent; an empty array enables no
        // helpers but still marks the module initialized.
        JSONArray helperNames = config.getJSONArray("adapters");
        for (int i = 0; i < helperNames.length(); i++) {
            // Lower-casing means the helper's config must sit under the lower-cased key, and a
            // repeated name initializes again and overwrites its map entry.
            String helperName = helperNames.getString(i).toLowerCase();

            try {
                BaseCaffeineHelper helper = getHelper(helperName);
                JSONObject helperConfig = config.getJSONObject(helperName);
                helper.initialize(helperConfig);
                caffeineHelpers.put(helperName, helper);
            } catch (Exception e) {
                // Any failure, such as a missing class, a missing config key or a helper error,
                // stops the loop and leaves initialized false.
                e.printStackTrace();
                return;
            }
        }

        Log.i(LOG_TAG, "{ObterexCaffeine.initialize()} --> Enabled Helpers: "
                + caffeineHelpers.keySet().toString());

        initialized = true;
        Log.i(LOG_TAG, "{ObterexCaffeine.initialize()}");
    }

    /**
     * Resolves the helper class for the given adapter name, e.g.
     * com.obterex.sdk.caffeine.name.ObterexNameHelper, and returns its
     * singleton instance.
     */
    private BaseCaffeineHelper getHelper(String helperName)
            throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // "ads" becomes com.obterex.sdk.caffeine.ads.ObterexAdsHelper; the class needs a static
        // no-argument getInstance returning a BaseCaffeineHelper, else the cast fails.
        String cls = PKG_NAME + "." + helperName + "." + HELPER_PREFIX
                + helperName.substring(0, 1).toUpperCase()
                + helperName.substring(1).toLowerCase() + HELPER_SUFFIX;
        return (BaseCaffeineHelper) ReflectionUtils.invokeStaticMethod(cls,
                "getInstance", null, new Object[0]);
    }

    @Override
    public String getModuleName() {
        return ObterexCaffeine.class.getSimpleName();
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

}
