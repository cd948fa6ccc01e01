/*
 * Wraps the Helpshift support SDK as a singleton module. initialize reads the app id, key and
 * domain from the JSON config, installs Helpshift on the current activity's application and
 * identifies the current user. After that, showConversation and showFAQs open Helpshift screens
 * with metadata built from the current user, and registerDeviceToken and handlePush pass push data
 * on to Helpshift Core. The credentials are kept in static fields, and the current activity and
 * user are fetched from ContextUtils on every call.
 */
package com.obterex.sdk.helpshift;

import android.content.Intent;
import android.os.Bundle;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.helpshift.Core;
import com.helpshift.support.Support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ObterexHelpshift extends BaseModule {
    private static final ObterexHelpshift instance = new ObterexHelpshift();
    /**
     * Maps a two-letter code from Locale.getLanguage to the language name that
     * getHelpshiftLanguageTag returns.
     */
    private static final Map<String, String> languageTags = new HashMap<>();
    private static String hsAppId;
    private static String hsAppKey;
    private static String hsDomain;

    static {
        languageTags.put("ar", "Arabic");
        languageTags.put("nl", "Dutch");
        languageTags.put("en", "English");
        languageTags.put("fr", "French");
        languageTags.put("de", "German");
        languageTags.put("id", "Indonesian");
        languageTags.put("it", "Italian");
        languageTags.put("ja", "Japanese");
        languageTags.put("ko", "Korean");
        languageTags.put("nb", "Norwegian");
        languageTags.put("pl", "Polish");
        languageTags.put("pt", "Portuguese");
        languageTags.put("ru", "Russian");
        languageTags.put("zh", "");
        languageTags.put("es", "Spanish");
        languageTags.put("sv", "Swedish");
        languageTags.put("tr", "Turkish");
    }

    public static ObterexHelpshift getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // A repeat call returns before touching Helpshift again.
        if (isModuleInitialized()) {
            return;
        }

        // getString throws JSONException when a key is missing, which aborts before Core.install
        // and leaves initialized false, so a later call can try again.
        hsAppId = config.getString("helpshift_app_id");
        hsAppKey = config.getString("helpshift_app_key");
        hsDomain = config.getString("helpshift_domain");

        Map<String, Object> hsConfig = new HashMap<>();
        hsConfig.put("enableInAppNotification", true);
        // Core.init registers the Support API with Helpshift Core and has to run before
        // Core.install.
        Core.init(Support.getInstance());
        Core.install(ContextUtils.getCurrentActivity().getApplication(), hsAppKey, hsDomain, hsAppId, hsConfig);
        Support.setSDKLanguage(Locale.getDefault().getLanguage());
        Support.setUserIdentifier(ContextUtils.getCurrentUser().getFpid());

        // These are set last, so only a run that got through every Helpshift call marks the module
        // initialized.
        moduleConfig = config;
        initialized = true;
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    public void showConversation() {
        Map<String, String> customMetadata = new HashMap<>();
        UserInfo currentUser = ContextUtils.getCurrentUser();
        // Game and VIP levels may be null, and HashMap stores null values as they are.
        customMetadata.put("user_type", currentUser.isPaidUser()? "paid" : "not-paid");
        customMetadata.put("level", currentUser.getGameLevel());
        customMetadata.put("vip_level", currentUser.getVipLevel());

        Map<String, Object> config = new HashMap<>();
        config.put("requireEmail", true);
        config.put("hs-custom-metadata", customMetadata);
        Support.showConversation(ContextUtils.getCurrentActivity(), config);
    }

    public void showFAQs() {
        Map<String, Object> customMetadata = new HashMap<>();
        ArrayList<String> tags = new ArrayList<>();
        UserInfo currentUser = ContextUtils.getCurrentUser();
        if (currentUser.getGameLevel() != null) {
            customMetadata.put("level", currentUser.getGameLevel());
        }
        if (currentUser.getVipLevel() != null) {
            // A VIP level of "3" yields the tag "vip3"; with no VIP level the tag array is empty.
            tags.add("vip" + currentUser.getVipLevel());
            customMetadata.put("vip_level", currentUser.getVipLevel());
        }
        customMetadata.put("user_type", currentUser.isPaidUser()? "paid" : "not-paid");
        customMetadata.put("level", currentUser.getGameLevel());
        customMetadata.put("vip_level", currentUser.getVipLevel());
        // The tags go with a conversation the user starts from the FAQs.
        customMetadata.put("hs-tags", tags.toArray(new String[0]));

        Map<String, Object> config = new HashMap<>();
        config.put("requireEmail", true);
        config.put("hs-custom-metadata", customMetadata);
        Support.showFAQs(ContextUtils.getCurrentActivity(), config);
    }

    public void registerDeviceToken(Bundle extras) {
        // If the bundle has no "reg_id" string, getString yields null and that null is passed to
        // Helpshift.
        Core.registerDeviceToken(ContextUtils.getCurrentActivity(), extras.getString("reg_id"));
    }

    public void handlePush(Intent notificationIntent) {
        Core.handlePush(ContextUtils.getCurrentActivity(), notificationIntent);
    }

    /**
     * Picks a language name from the default locale: zh_CN and zh_SG give "Simplified Chinese", zh
     * with any other country gives "Traditional Chinese", a mapped code such as fr gives "French",
     * and an unmapped code such as fi falls back to "English".
     */
    private String getHelpshiftLanguageTag() {
        String languageCode = Locale.getDefault().getLanguage();
        if ("zh".equals(languageCode)) {
            String countryCode = Locale.getDefault().getCountry();
            if ("CN".equals(countryCode) || "SG".equals(countryCode)) {
                return "Simplified Chinese";
            }
            else {
                return "Traditional Chinese";
            }
        }

        if (languageTags.containsKey(languageCode)) {
            return languageTags.get(languageCode);
        }
        else {
            return "English";
        }
    }
}
