/*
 * Builds the "session_end" Core event from the current user's level, the session length as a
 * string and the install source; a current user must be set, since its level is read without a
 * check.
 */
package com.obterex.sdk.bi.events;

import com.obterex.sdk.bi.ObterexBi;
import com.obterex.sdk.UserInfo;
import com.obterex.sdk.utils.ContextUtils;

import org.json.JSONException;

public class BiKpiSessionEndEvent extends BiBaseEvent {

    public BiKpiSessionEndEvent() {
        super("session_end", EventTag.Core);

        UserInfo userInfo = ContextUtils.getCurrentUser();

        try {
            properties.put("level", userInfo.getGameLevel());
            properties.put("session_length", ContextUtils.getSessionLength() + "");
            properties.put("install_source", ObterexBi.getInstance().getInstallSource());
        }  catch (JSONException e) {
        }
    }
}
