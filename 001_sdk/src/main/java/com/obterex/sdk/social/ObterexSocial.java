package com.obterex.sdk.social;

import android.content.Intent;
import android.os.Bundle;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that holds helpers keyed by their lowercased adapter name.
 */
public class ObterexSocial extends BaseModule {
    private static final ObterexSocial instance = new ObterexSocial();

    public static ObterexSocial getInstance() {
        return instance;
    }

    private Map<String, BaseSocialHelper> socialHelpers = new HashMap<>();

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        if (isModuleInitialized()) {
            return;
        }

        // Each entry in "adapters" needs a config object under the same lowercased key. A missing
        // key or class throws and leaves the module uninitialized, though helpers registered
        // earlier in the loop stay in the map.
        JSONArray socialHelperList = moduleConfig.getJSONArray("adapters");
        for (int i = 0; i < socialHelperList.length(); i++) {
            String socialHelperName = socialHelperList.getString(i).toLowerCase();
            JSONObject socialHelperConfig = moduleConfig.getJSONObject(socialHelperName);
            BaseSocialHelper socialHelper = getHelper(socialHelperName);
            socialHelper.initialize(socialHelperConfig);
            socialHelpers.put(socialHelperName, socialHelper);
        }

        this.moduleConfig = moduleConfig;
        this.initialized = true;
    }

    @Override
    public boolean isHelperEnabled(String socialHelperName) {
        // True only when the module is initialized, the helper is registered, and the helper
        // itself reports initialized.
        return isModuleInitialized() && socialHelpers.containsKey(socialHelperName) && socialHelpers.get(socialHelperName).isHelperInitialized();
    }

    public void login(Bundle params, final ObterexCallback obterexCallback) {
        // social_type is lowercased to match the map keys. It must name a configured adapter, or
        // get returns null and the call throws.
        String socialType = params.getString("social_type").toLowerCase();
        BaseSocialHelper socialHelper = socialHelpers.get(socialType);
        socialHelper.login(obterexCallback);
    }

    public void logout(Bundle params) {
        String socialType = params.getString("social_type").toLowerCase();
        BaseSocialHelper socialHelper = socialHelpers.get(socialType);
        socialHelper.logout();
    }

    private BaseSocialHelper getHelper(String socialHelperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        socialHelperName = socialHelperName.toLowerCase();
        // "foo" maps to com.obterex.sdk.social.foo.ObterexFooHelper, which must expose a static
        // getInstance.
        String socialHelperClassName = String.format(
                "com.obterex.sdk.social.%s.Obterex%c%sHelper",
                socialHelperName, Character.toUpperCase(socialHelperName.charAt(0)), socialHelperName.substring(1)
        );

        return (BaseSocialHelper) ReflectionUtils.invokeStaticMethod(socialHelperClassName, "getInstance", null);
    }

    @Override
    public void onResume() {
        // Forwarded to every registered helper; HashMap iteration gives no fixed order.
        for (String socialHelperName : socialHelpers.keySet()) {
            BaseSocialHelper socialHelper = socialHelpers.get(socialHelperName);
            socialHelper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (String socialHelperName : socialHelpers.keySet()) {
            BaseSocialHelper socialHelper = socialHelpers.get(socialHelperName);
            socialHelper.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String socialHelperName : socialHelpers.keySet()) {
            BaseSocialHelper socialHelper = socialHelpers.get(socialHelperName);
            socialHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

}
