/*
 * Builds the Core-tagged "new_user" event. The base constructor fills the envelope attributes plus
 * android_id and device, then this constructor adds app version, server, OS, IP, locale, user
 * level and install fields to the same properties object. The event is handed to ObterexBi only
 * when trace() is called on it.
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
 * Core "new_user" event carrying the same device and user fields as BiKpiSessionStartEvent.
 */
public class BiKpiNewUserEvent extends BiBaseEvent {

    public BiKpiNewUserEvent() {
        super("new_user", EventTag.Core);

        Activity activity = ContextUtils.getCurrentActivity();
        // userInfo is used below without a null check, so a current user is required.
        UserInfo userInfo = ContextUtils.getCurrentUser();

        String gameVersionName = DeviceUtils.getGameVersionName(activity);
        int gameVersionCode = DeviceUtils.getGameVersionCode(activity);
        // e.g. name "1.0" and code 5 give "1.0.5".
        String appVersion = gameVersionName + "." + gameVersionCode;
        // A failing put ends the block silently, so every key after it is missing but the event is
        // still built.
        try {
            properties.put("app_version", appVersion);
            properties.put("gameserver_id", userInfo.getServerId());
            properties.put("os", DeviceUtils.getOsName());
            properties.put("os_version", DeviceUtils.getOsVersion());
            properties.put("ip", ContextUtils.getExternalIp());
            // Language comes from the JVM default locale as it is at construction time.
            properties.put("lang", DeviceUtils.getLanguage(Locale.getDefault()));
            properties.put("level", userInfo.getGameLevel());
            properties.put("vip_level", userInfo.getVipLevel());
            properties.put("email", userInfo.getEmail());
            properties.put("install_ts", LocalStorageUtils.getFirstLaunchTs() + "");
            properties.put("install_source", ObterexBi.getInstance().getInstallSource());

        }  catch (JSONException e) {
        }
    }
}
