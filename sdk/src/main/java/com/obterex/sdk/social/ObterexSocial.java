/*
 * Loads the social login helpers named in a config by reflection, keeps one per lowercased name,
 * and routes login, logout and activity lifecycle calls to them. The module is a lazily created
 * singleton, and initialize has to run before calls are routed. For each name in the "adapters"
 * array, it builds a class name, calls that class's static getInstance, and passes in the config
 * object stored under the same name. login and logout choose a helper by the "social_type" bundle
 * entry, while lifecycle callbacks go to every stored helper.
 */
package com.obterex.sdk.social;

import android.content.Intent;
import android.os.Bundle;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.internal.Validator;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ObterexSocial extends BaseModule {
    private final static String HELPER_SUFFIX = "Helper";
    private final static String HELPER_PREFIX = "Obterex";
    private static final String LOG_TAG = ObterexSocial.class.getSimpleName();
    private static final String PKG_NAME = "com.obterex.sdk.social";
    private static final String SOCIAL_TYPE = "social_type";
    private static ObterexSocial instance;
    /**
     * Keyed by lowercased adapter name; entries are added only by initialize.
     */
    private Map<String, BaseSocialHelper> socialHelpers = new HashMap<>();

    public synchronized static ObterexSocial getInstance() {
        if (instance == null) {
            instance = new ObterexSocial();
        }
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws JSONException {
        // A repeat call returns at once, so a second config is ignored.
        if (this.isModuleInitialized()) return;
        Log.i(LOG_TAG, "{ObterexSocial.initialize()}");
        Validator.notNull(config, "config");
        Validator.isTrue(config.has("adapters"), "config.has(\"adapters\")");
        moduleConfig = config;

        JSONArray helpers = config.getJSONArray("adapters");
        for (int i = 0; i < helpers.length(); i++) {
            // Lowercasing makes "Facebook" the key "facebook", so the per-helper config must also
            // sit under the lowercase key "facebook".
            String helperName = helpers.getString(i).toLowerCase();
            try {
                BaseSocialHelper helperInstance = getHelper(helperName);
                helperInstance.initialize(config.getJSONObject(helperName));
                socialHelpers.put(helperName, helperInstance);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        Log.i(LOG_TAG, "{ObterexSocial.initialize()} --> Enabled helpers: " + socialHelpers.keySet().toString());
        initialized = true;
    }

    @Override
    public String getModuleName() {
        return ObterexSocial.class.getSimpleName();
    }

    public ArrayList<String> getEnabledHelpers() {
        return new ArrayList<>(socialHelpers.keySet());
    }

    public boolean isHelperEnabled(String helperName) {
        // The name is not lowercased here, unlike in login, so it must be passed in lowercase to
        // match a key.
        return isModuleInitialized() && socialHelpers.containsKey(helperName)
                && socialHelpers.get(helperName).isHelperInitialized();
    }

    // Resolves e.g. "facebook" to com.obterex.sdk.social.facebook.ObterexFacebookHelper
    private BaseSocialHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Only the first letter is capitalised, so "FaceBook" becomes ObterexFacebookHelper; an
        // empty name throws from substring, which initialize catches.
        String helperClassName = PKG_NAME + "." + helperName + "." + HELPER_PREFIX +
                helperName.substring(0, 1).toUpperCase() +
                helperName.substring(1).toLowerCase() +
                HELPER_SUFFIX;
        return (BaseSocialHelper) ReflectionUtils.invokeStaticMethod(helperClassName, "getInstance", null);
    }

    public void login(Bundle params, ObterexCallback callback){
        Validator.notNull(params, "params");
        Validator.isTrue(params.containsKey(SOCIAL_TYPE), "params.containsKey(SOCIAL_TYPE)");
        // Lowercasing the requested type matches the keys stored by initialize, so "Facebook"
        // finds the "facebook" helper.
        BaseSocialHelper helper = socialHelpers.get(params.getString(SOCIAL_TYPE).toLowerCase());
        helper.login(callback);
    }

    public void logout(Bundle params){
        Validator.notNull(params, "params");
        Validator.isTrue(params.containsKey(SOCIAL_TYPE), "params.containsKey(SOCIAL_TYPE)");
        // Uses the same lowercase lookup as login, so a helper is found under the name given at
        // initialize.
        BaseSocialHelper helper = socialHelpers.get(params.getString(SOCIAL_TYPE).toLowerCase());
        helper.logout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // HashMap iteration gives no fixed order in which helpers receive the result.
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper socialHelper = socialHelpers.get(key);
            socialHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        // Every stored helper is resumed, in no fixed order.
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper socialHelper = socialHelpers.get(key);
            socialHelper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Helpers are notified but stay in the map afterwards.
        for (String key : socialHelpers.keySet()) {
            BaseSocialHelper socialHelper = socialHelpers.get(key);
            socialHelper.onDestroy();
        }
    }

}
