/*
 * Builds the "payment" Finance event. After the base fields, it adds app version, server, OS, IP,
 * language, user level, VIP level, email and install details, followed by the purchase fields
 * passed in. Purchase arguments are stored exactly as given, all as strings. A null argument
 * leaves its key out, because org.json drops null values on put.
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

public class BiFinancePaymentEvent extends BiBaseEvent {

    public BiFinancePaymentEvent(String amount, String currency, String iapProductId,
                                 String iapProductName, String iapProductType,
                                 String transactionId, String paymentProcessor,
                                 String dCurrencyReceivedType, String mCurrencyReceived,
                                 String cItemsReceived) {
        super("payment", EventTag.Finance);

        Activity activity = ContextUtils.getCurrentActivity();
        // A current user is required here, since userInfo is dereferenced below without a null
        // check.
        UserInfo userInfo = ContextUtils.getCurrentUser();

        String gameVersionName = DeviceUtils.getGameVersionName(activity);
        int gameVersionCode = DeviceUtils.getGameVersionCode(activity);
        // Version name and code are joined with a dot: name "2.1" and code 15 give "2.1.15".
        String appVersion = gameVersionName + "." + gameVersionCode;
        // If any put throws, the exception is swallowed and every key after it is skipped.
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
            // The first-launch timestamp is stored as a string, matching how the base event stores
            // ts.
            properties.put("install_ts", LocalStorageUtils.getFirstLaunchTs() + "");
            properties.put("install_source", ObterexBi.getInstance().getInstallSource());
            // The caller's values from here on are passed through unchecked, so their format is
            // whatever the caller chose.
            properties.put("amount", amount);
            properties.put("currency", currency);
            properties.put("iap_product_id", iapProductId);
            properties.put("iap_product_name", iapProductName);
            properties.put("iap_product_type", iapProductType);

            properties.put("transaction_id", transactionId);
            properties.put("payment_processor", paymentProcessor);
            properties.put("d_currency_received_type", dCurrencyReceivedType);
            properties.put("m_currency_received", mCurrencyReceived);
            properties.put("c_items_received", cItemsReceived);

        }  catch (JSONException e) {
        }
    }
}
