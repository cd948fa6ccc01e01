/*
 * Acts as the SDK's analytics module: it builds a BiEventQueue from the module config and turns
 * SDK callbacks and public trace calls into KPI, finance and custom events. initialize() must run
 * before any trace, flush or lifecycle call, since only it creates the queue and restores events
 * saved on an earlier pause. Events built here are passed on through their own trace(), and events
 * added directly go through traceEvent(BiBaseEvent). Pausing saves pending events and resuming
 * reads them back.
 */
package com.obterex.sdk.bi;

import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.bi.events.BiBaseEvent;
import com.obterex.sdk.bi.events.BiCustomEvent;
import com.obterex.sdk.bi.events.BiFinancePaymentEvent;
import com.obterex.sdk.bi.events.BiFinanceTransactionEvent;
import com.obterex.sdk.bi.events.BiKpiNewUserEvent;
import com.obterex.sdk.bi.events.BiKpiPaymentEvent;
import com.obterex.sdk.bi.events.BiKpiSessionEndEvent;
import com.obterex.sdk.bi.events.BiKpiSessionStartEvent;
import com.obterex.sdk.bi.events.EventTag;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexBi extends BaseModule {
    private static final String LOG_TAG = ObterexBi.class.getSimpleName();
    private static final ObterexBi instance = new ObterexBi();

    private String installSource;
    private BiEventQueue eventQueue;

    public static ObterexBi getInstance() {
        return instance;
    }

    public void setInstallSource(String installSource) {
        this.installSource = installSource;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // A second initialize call keeps the existing queue and config rather than building new
        // ones.
        if(isModuleInitialized()) {
            return;
        }

        String appTag = config.getString("bi_app_tag");
        String appKey = config.getString("bi_app_key");
        String dataVersion = config.getString("data_version");
        String endpoint = config.getString("log_server_url");
        // Without "cache_threshold" the threshold is 1, so the queue sends each event as it
        // arrives; the other four keys are required, and a missing one throws from getString.
        int threshold = 1;
        if(config.has("cache_threshold")) {
            threshold = config.getInt("cache_threshold");
        }

        this.eventQueue = new BiEventQueue(appTag, appKey, dataVersion, endpoint, threshold);
        this.eventQueue.restoreAll();
        this.moduleConfig = config;
        this.initialized = true;
    }

    public void flush() {
        // Sends all pending events now, whatever the threshold.
        eventQueue.forceFlush();
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    public String getInstallSource() {
        return installSource;
    }

    public void traceEvent(BiBaseEvent event) {
        eventQueue.add(event);
    }

    public void traceEvent(String eventName, JSONObject customProperties) {
        // Session and new-user names go to the core tag, "payment" is recorded under both the core
        // and finance tags, and any other name becomes a custom event.
        switch (eventName) {
            case "session_start":
            case "session_end":
            case "new_user":
                new BiCustomEvent(eventName, EventTag.Core, customProperties).trace();
                break;

            case "payment":
                new BiCustomEvent(eventName, EventTag.Core, customProperties).trace();
                new BiCustomEvent(eventName, EventTag.Finance, customProperties).trace();
                break;

            default:
                new BiCustomEvent(eventName, EventTag.Custom, customProperties).trace();
                break;
        }
    }

    public void traceTransaction(String dCurrencyReceivedType,
                                 String mCurrencyReceived,
                                 String dCurrencySpentType,
                                 String mCurrencySpent,
                                 String dTransactionType,
                                 String dAction,
                                 String cItemsReceived,
                                 String cItemsUsed) {
        new BiFinanceTransactionEvent(
                dCurrencyReceivedType,
                mCurrencyReceived,
                dCurrencySpentType,
                mCurrencySpent,
                dTransactionType,
                dAction,
                cItemsReceived,
                cItemsUsed).trace();
    }

    // Sdk callbacks
    @Override
    public void onNewUser(String userId) {
        // A new user gets a session start before the new-user event, the same session start that a
        // returning user's login gets in onUserLogin.
        new BiKpiSessionStartEvent().trace();
        new BiKpiNewUserEvent().trace();
    }

    @Override
    public void onUserInfoUpdate(Map<String, String> userInfo) {
        // Do nothing here
    }

    @Override
    public void onUserLogin(String userId) {
        new BiKpiSessionStartEvent().trace();
    }

    @Override
    public void onUserLogout() {
        new BiKpiSessionEndEvent().trace();
    }

    @Override
    public void onPayment(final String iapProductId, final String iapTransactionId, final String throughCargo, JSONObject purchaseData) {
        try {
            // All four keys are read before any event is built, so a missing key throws here and
            // neither payment event is traced.
            String iapStoreProductPrice = purchaseData.getString("real_amount");
            String iapStoreProductCurrency = purchaseData.getString("real_currency");
            String iapStoreTransactionCurrency = purchaseData.getString("virtual_currency");
            String paymentType = purchaseData.getString("payment_type");
            // The product id is reused as the product type, the store is fixed to "googleiap" and
            // the last two fields are left empty, the same for the KPI and finance events.
            String iapProductType = iapProductId;

            new BiKpiPaymentEvent(
                    iapStoreProductPrice,
                    iapStoreProductCurrency,
                    iapProductId,
                    paymentType,
                    iapProductType,
                    iapTransactionId,
                    "googleiap",
                    iapStoreTransactionCurrency,
                    "",
                    ""
            ).trace();

            new BiFinancePaymentEvent(
                    iapStoreProductPrice,
                    iapStoreProductCurrency,
                    iapProductId,
                    paymentType,
                    iapProductType,
                    iapTransactionId,
                    "googleiap",
                    iapStoreTransactionCurrency,
                    "",
                    ""
            ).trace();
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Failed to trace payment event");
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Queued events are written to local storage while paused and read back on resume, or
        // when the module starts in the next process.
        eventQueue.saveAll();
    }

    @Override
    public void onResume() {
        // Restored events pass through the queue's add(), so they are sent again as soon as a
        // deque reaches its threshold.
        eventQueue.restoreAll();
    }
}
