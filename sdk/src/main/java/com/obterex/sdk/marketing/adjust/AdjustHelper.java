/*
 * Bridges the SDK's marketing-helper lifecycle to the Adjust tracking library through one shared,
 * lazily created instance. initialize reads tokens and options from a JSON config, builds an
 * AdjustConfig and starts Adjust, then marks the helper initialized. onPause and onResume pass
 * activity lifecycle through to Adjust. onUserLoggedIn sends the first-launch event tagged with
 * the user's fpid, so initialize must have stored the event token first.
 */
package com.obterex.sdk.marketing.adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.internal.RuntimeConstants;
import com.obterex.sdk.internal.Validator;
import com.obterex.sdk.marketing.BaseMarketingHelper;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdjustHelper extends BaseMarketingHelper {

    private static final String LOG_TAG = AdjustHelper.class.getSimpleName();
    private static final String DEFAULT_LOG_LEVEL = "error";
    private static final String DEFAULT_ENVIRONMENT = "production";
    private static final Boolean DEFAULT_RESEND_EVENT = false;

    /**
     * Shared instance, created on the first getInstance call; that method is synchronized so
     * concurrent callers receive the same object.
     */
    private static AdjustHelper instance;

    private String appToken;
    private String firstLaunchEventToken;
    private String logLevel = DEFAULT_LOG_LEVEL;
    private String environment = DEFAULT_ENVIRONMENT;
    private boolean isResendEventEnabled = DEFAULT_RESEND_EVENT;

    public synchronized static AdjustHelper getInstance() {
        if (instance == null) {
            instance = new AdjustHelper();
        }
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws JSONException {
        Validator.notNull(config, "config");
        // Both tokens are checked before any field is assigned, so a missing key stops
        // initialization before Adjust is touched.
        Validator.isTrue(config.has("app_token"), "config.has(\"app_token\")");
        Validator.isTrue(config.has("first_launch_event_token"), "config.has(\"first_launch_event_token\")");
        appToken = config.getString("app_token");
        firstLaunchEventToken = config.getString("first_launch_event_token");
        if (config.has("log_level")) {
            logLevel = config.getString("log_level");
        }
        // The environment always comes from the runtime constants, not from config, replacing the
        // field's default on each initialize.
        environment = RuntimeConstants.getEnviron();
        if (config.has("enable_resend_event")) {
            isResendEventEnabled = config.getBoolean("enable_resend_event");
        }

        final AdjustConfig adjustConfig = new AdjustConfig(ContextUtils.getActivity(), appToken, environment);
        // Maps the config string onto Adjust log levels; an unrecognised value such as "trace"
        // hits default and leaves the AdjustConfig's own level unchanged.
        switch(logLevel) {
            case "verbose":
                adjustConfig.setLogLevel(LogLevel.VERBOSE);
                break;

            case "debug":
                adjustConfig.setLogLevel(LogLevel.DEBUG);
                break;

            case "info":
                adjustConfig.setLogLevel(LogLevel.INFO);
                break;

            case "warn":
                adjustConfig.setLogLevel(LogLevel.WARN);
                break;

            case "error":
                adjustConfig.setLogLevel(LogLevel.ERROR);
                break;

            case "assert":
                adjustConfig.setLogLevel(LogLevel.ASSERT);
                break;

            default:
                break;
        }
        Adjust.onCreate(adjustConfig);
        // Set only after Adjust.onCreate returns, so a validation failure or JSONException leaves
        // the helper uninitialized.
        helperInitialized = true;
    }

    @Override
    public String getHelperName() {
        return AdjustHelper.class.getSimpleName();
    }

    @Override
    public void onPause() {
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        Adjust.onResume();
    }

    @Override
    public void onUserLoggedIn() {
        // With resend enabled the event goes out on every login; otherwise only when the SDK
        // reports a first launch.
        if (ObterexSdk.isFirstLaunch() || isResendEventEnabled) {
            String fpid = ContextUtils.getCurrentUser().getFpid();
            AdjustEvent event = new AdjustEvent(firstLaunchEventToken);
            event.addPartnerParameter("fpid", fpid);
            Adjust.trackEvent(event);
        }
    }
}
