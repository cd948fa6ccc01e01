/*
 * Builds the "transaction" Finance event for in-game currency and item movement. It adds the same
 * app, device and user details as the payment event, then the received and spent currency, the
 * transaction type, the action and the items received and used. Every argument is stored as the
 * string given, and a null argument omits its key.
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

public class BiFinanceTransactionEvent extends BiBaseEvent {

    public BiFinanceTransactionEvent(String dCurrencyReceivedType, String mCurrencyReceived,
                                 String dCurrencySpentType, String mCurrencySpent,
                                 String dTransactionType, String dAction,
                                 String cItemsReceived, String cItemsUsed) {
        super("transaction", EventTag.Finance);

        Activity activity = ContextUtils.getCurrentActivity();
        // The current user must be set; its fields are read below without a check.
        UserInfo userInfo = ContextUtils.getCurrentUser();

        String gameVersionName = DeviceUtils.getGameVersionName(activity);
        int gameVersionCode = DeviceUtils.getGameVersionCode(activity);
        // For example, name "3.0" and code 42 produce "3.0.42".
        String appVersion = gameVersionName + "." + gameVersionCode;

        // A JSONException stops the remaining puts, and it is swallowed without a log.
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
            properties.put("install_ts", LocalStorageUtils.getFirstLaunchTs() + "");
            properties.put("install_source", ObterexBi.getInstance().getInstallSource());
            // The received and spent pairs each store a type string and an amount string, both
            // taken verbatim from the caller.
            properties.put("d_currency_received_type", dCurrencyReceivedType);
            properties.put("m_currency_received", mCurrencyReceived);
            properties.put("d_currency_spent_type", dCurrencySpentType);
            properties.put("m_currency_spent", mCurrencySpent);

            properties.put("d_transaction_type", dTransactionType);
            properties.put("d_action", dAction);
            properties.put("c_items_received", cItemsReceived);
            properties.put("c_items_used", cItemsUsed);
        } catch (JSONException e) {
        }
    }
}
