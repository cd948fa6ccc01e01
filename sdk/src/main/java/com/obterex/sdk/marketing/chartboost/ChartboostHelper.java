/*
 * Wraps the Chartboost SDK as a singleton marketing helper: initialize checks a JSON config for
 * app_id and app_sig, starts Chartboost with them on the current Activity, and marks the helper
 * initialized. The onStop, onPause and onResume methods forward lifecycle events with that stored
 * Activity, so initialize must run first.
 */
package com.obterex.sdk.marketing.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.obterex.sdk.internal.Validator;
import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChartboostHelper extends BaseMarketingHelper {

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ChartboostHelper getInstance() {
        if (instance == null) {
            instance = new ChartboostHelper();
        }

        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws JSONException {
        Validator.notNull(config, "config");
        Validator.isTrue(config.has("app_id"), "config.has(\"app_id\")");
        Validator.isTrue(config.has("app_sig"), "config.has(\"app_sig\")");

        context = ContextUtils.getActivity();
        appId = config.getString("app_id");
        appSig = config.getString("app_sig");

        Chartboost.startWithAppId(context, appId, appSig);
        Chartboost.onCreate(context);
        Chartboost.onStart(context);

        // Set only after every Chartboost call returns, so if a getString throws, the flag stays
        // false.
        helperInitialized = true;
    }

    @Override
    public String getHelperName() {
        return ChartboostHelper.class.getSimpleName();
    }

    public void onStop() {
        Chartboost.onStop(context);
    }

    public void onPause() {
        Chartboost.onPause(context);
    }

    public void onResume() {
        Chartboost.onResume(context);
    }

    private static final String LOG_TAG = ChartboostHelper.class.getSimpleName();
    private static ChartboostHelper instance = null;

    private Activity context;

    private String appId;
    private String appSig;

}
