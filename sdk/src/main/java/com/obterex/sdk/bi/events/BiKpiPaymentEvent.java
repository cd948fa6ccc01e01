/*
 * Builds a Core-tagged "payment" event whose properties combine the base device fields, the shared
 * user and install fields, and ten caller-supplied payment values. The base constructor runs first
 * and creates the properties object that every put here extends. The event reaches ObterexBi only
 * when trace() is called.
 */
package com.obterex.sdk.bi.events;

import android.app.Activity;

import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.Locale;

import org.json.JSONException;

/**
 * Core-tagged "payment" event with the same fields as BiFinancePaymentEvent; only the EventTag
 * differs.
 */
public class BiKpiPaymentEvent extends BiBaseEvent {

    /**
     * Every argument is a String and is stored without parsing or checking, so an amount of "4.99"
     * is sent as the text "4.99".
     */
    public BiKpiPaymentEvent(String amount, String currency, String iapProductId,
                             String iapProductName, String iapProductType,
                             String transactionId, String paymentProcessor,
                             String dCurrencyReceivedType, String mCurrencyReceived,
                             String cItemsReceived) {
        // The Core tag is the only thing separating this event from BiFinancePaymentEvent, which
        // uses the same name and keys.
        super("payment", EventTag.Core);

        Activity activity = ContextUtils.getCurrentActivity();
        // Requires a current user: userInfo is dereferenced below without a check.
        UserInfo userInfo = ContextUtils.getCurrentUser();

        String gameVersionName = DeviceUtils.getGameVersionName(activity);
        int gameVersionCode = DeviceUtils.getGameVersionCode(activity);
        // Version name plus code, e.g. "3.1" and 12 give "3.1.12".
        String appVersion = gameVersionName + "." + gameVersionCode;
        // An exception from any put is swallowed and stops the remaining puts, so later keys such
        // as the payment values are absent from the event.
        try {
            properties.put("app_version", appVersion);
            properties.put("gameserver_id", userInfo.getServerId());
            properties.put("os", DeviceUtils.getOsName());
            properties.put("os_version", DeviceUtils.getOsVersion());
            properties.put("ip", ContextUtils.getExternalIp());
            properties.put("lang", DeviceUtils.getLanguage(Locale.getDefault()));
            properties.put("level", userInfo.getGameLevel());
            properties.put("vip_level", userInfo.getVipLevel());
            properties.put("email", userInfo.getEmail());
            // The first-launch time becomes a string, like "ts" in the base attributes.
            properties.put("install_ts", LocalStorageUtils.getFirstLaunchTs() + "");
            properties.put("install_source", ObterexBi.getInstance().getInstallSource());
            // Amount and the other payment values stay strings exactly as passed. A null one drops
            // its key.
            properties.put("amount", amount);
            properties.put("currency", currency);
            properties.put("iap_product_id", iapProductId);
            properties.put("iap_product_name", iapProductName);
            properties.put("iap_product_type", iapProductType);

            properties.put("transaction_id", transactionId);
            properties.put("payment_processor", paymentProcessor);
            // These three received-value keys match the ones BiFinanceTransactionEvent writes.
            properties.put("d_currency_received_type", dCurrencyReceivedType);
            properties.put("m_currency_received", mCurrencyReceived);
            properties.put("c_items_received", cItemsReceived);
        } catch (JSONException e) {
        }
    }
}
