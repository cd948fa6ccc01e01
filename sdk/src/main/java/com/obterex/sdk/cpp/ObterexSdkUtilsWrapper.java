/*
 * Static pass-throughs to DeviceUtils memory queries. Available memory is measured against the
 * activity ContextUtils reports as current.
 */
package com.obterex.sdk.cpp;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;

public class ObterexSdkUtilsWrapper {

    public static String getTotalMemory() {
        return DeviceUtils.getTotalMemory();
    }

    public static String getAvailableMemory() {
        return DeviceUtils.getAvailableMemory(ContextUtils.getCurrentActivity());
    }
}
