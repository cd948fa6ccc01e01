/*
 * Holds the single process-wide login session and moves it among SessionState values through open,
 * activate, deactivate and expire, which all go through setState. Entering ACTIVE writes the
 * account fields to local storage, records a first-login time per fpid and stamps the last-login
 * time; entering INACTIVE or EXPIRED wipes the stored account fields. restoreLocalSession rebuilds
 * a session from storage, rejects it without a network call if it has no key or its expiry has
 * passed, and otherwise asks the passport server to check the key before installing it as the
 * instance and activating it. Activation saves the strategy and type by calling name() on them, so
 * both must be set first.
 */
package com.obterex.sdk.account;

import com.obterex.sdk.account.listeners.OnLoginFromCacheListener;
import com.obterex.sdk.account.listeners.OnValidateSessionKeyListener;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.internal.RuntimeConstants;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public final class ObterexSession implements Serializable {
    private static final String LOG_TAG = ObterexSession.class.getSimpleName();
    private static final String KEY_LOGIN_DATA = "login_data";
    /**
     * -1 marks no known expiry; read as a millisecond time it lies before now, so a restored
     * session holding it fails the expiry check in restoreLocalSession.
     */
    private static final long SESSION_DEFAULT_EXPIRES = -1;

    /**
     * Starting INACTIVE means deactivate() on a fresh instance returns early in setState and wipes
     * nothing.
     */
    private SessionState state = SessionState.INACTIVE;

    private String fpid;
    private String sessionKey;
    private String email;
    private long expires = SESSION_DEFAULT_EXPIRES;
    private LoginStrategy loginStrategy = null;
    private ObterexAccountType loginType = null;

    private String snsName;

    // related to play-time
    private long firstLoginTime;
    private long lastLoginTime;
    /**
     * Parsed from and written back to the KEY_LOGIN_DATA entry as JSON text, so it keeps one entry
     * per fpid across logins and logouts.
     */
    private JSONObject loginData; // fpid -> firstLoginTime
    private boolean firstLogin;

    private static ObterexSession instance;

    private ObterexSession() {}

    /**
     * Creates the instance on first call; restoreLocalSession can later swap in a different
     * object, so a reference kept from an earlier call may no longer be the current session.
     */
    public static ObterexSession getInstance() {
        if (instance == null) {
            instance = new ObterexSession();
        }
        return instance;
    }

    /*
     * Opening a session means we are now attempting the log in the user. However, we
     * haven't gotten all the information. When we receive the info, we should call
     * activate(), deactivate(), or expire(). This will change the state to ACTIVE, INACTIVE,
     * and EXPIRED respectively.
     */
    public void open() {
        setState(SessionState.OPENING);
    }

    /*
     * Activate the session with current setting.
     */
    public void activate() {
        setState(SessionState.ACTIVE);
    }

    /*
     * Activate the session with new account info.
     */
    public void activate(String fpid, String sessionKey, String email, LoginStrategy loginStrategy, ObterexAccountType loginType, long expires) {
        // Fields are assigned before activate() so the save step stores the new values; if the
        // session is already ACTIVE, setState returns early and these new values are held in
        // memory but not written to storage.
        this.fpid = fpid;
        this.sessionKey = sessionKey;
        this.email = email;
        this.loginStrategy = loginStrategy;
        this.loginType = loginType;
        this.expires = expires;

        activate();
    }

    /*
     * Deactivate the session with current setting.
     */
    public void deactivate() {
        setState(SessionState.INACTIVE);
    }

    public void expire() {
        setState(SessionState.EXPIRED);
    }

    /*
     * Base on current SessionState, update session detail and invoke appropriate APIs.
     */
    private void setState(SessionState state) {
        // Repeating the current state does nothing: no save, no wipe, no timestamps, no
        // postStateChange.
        if (this.state == state) {
            return;
        }

        SessionState oldState = this.state;
        this.state = state;

        // Note: initialization & cleanup code should be here (pre-handling)
        switch (this.state) {
            case OPENING:
                break;
            case ACTIVE:
                // Saving reads the fields through getInstance(), not this, so it stores the
                // current instance's values; restoreLocalSession therefore installs its session as
                // the instance before activating it.
                saveSessionToLocal();
                saveFirstLoginTimeIfNeeded();
                // Set after the first-login check, so on a device's first login for an fpid both
                // times are nearly equal.
                lastLoginTime = System.currentTimeMillis();
                break;
            case INACTIVE:
            case EXPIRED:
                clearLocalSession();
                break;
        }

        postStateChange(oldState, state);
    }

    private void postStateChange(SessionState oldState, SessionState newState) {
    }

    private void saveFirstLoginTimeIfNeeded() {
        if (!this.state.isActive()) {
            return;
        }

        // Starts from the current time with firstLogin true; the stored map overrides both when it
        // already holds this fpid. Example: the first activation for fpid "42" stores {"42": now};
        // a later one finds "42", loads that stored time and sets firstLogin false.
        firstLoginTime = System.currentTimeMillis();
        firstLogin = true;
        String storedLoginData = LocalStorageUtils.retrieve(KEY_LOGIN_DATA);
        try {
            if (storedLoginData == null) {
                loginData = new JSONObject();
                loginData.put(fpid, firstLoginTime);
                LocalStorageUtils.save(KEY_LOGIN_DATA, loginData.toString());
            } else {
                loginData = new JSONObject(storedLoginData);
                if (!loginData.has(fpid)) {
                    loginData.put(fpid, firstLoginTime);
                    LocalStorageUtils.save(KEY_LOGIN_DATA, loginData.toString());
                } else {
                    firstLoginTime = loginData.getLong(fpid);
                    firstLogin = false;
                }
            }
        } catch (JSONException e) {
            // A malformed stored value or entry lands here, leaving firstLogin true and
            // firstLoginTime at now without rewriting storage.
            e.printStackTrace();
            Log.e(LOG_TAG, "{Session.saveFirstLoginTimeIfNeeded} --> Error: " + e.getMessage());
        }
    }

    /**
     * Wipes only the six account keys written by saveSessionToLocal; KEY_LOGIN_DATA is kept, so
     * first-login times survive logout.
     */
    private static void clearLocalSession() {
        Log.i(LOG_TAG, "{Session.clearLocalSession()}");

        // Remove values
        LocalStorageUtils.wipe("fpid");
        LocalStorageUtils.wipe("session_key");
        LocalStorageUtils.wipe("email");
        LocalStorageUtils.wipe("login_strategy");
        LocalStorageUtils.wipe("login_type");
        LocalStorageUtils.wipe("expires");
    }

    private static void saveSessionToLocal() {
        ObterexSession session = ObterexSession.getInstance();
        Log.i(LOG_TAG, "{Session.saveSessionToLocal()} --> fpid: " + session.fpid);

        LocalStorageUtils.save("fpid", session.fpid);
        LocalStorageUtils.save("session_key", session.sessionKey);
        LocalStorageUtils.save("email", session.email);
        LocalStorageUtils.save("login_strategy", session.loginStrategy.name());
        LocalStorageUtils.save("login_type", session.loginType.name());
        LocalStorageUtils.save("expires", session.expires);
    }

    public static void restoreLocalSession(final OnLoginFromCacheListener onLoginFromCacheListener) {
        Log.i(LOG_TAG, "{Session.restoreLocalSession()}");
        // Builds a separate object so the live instance stays unchanged unless the server confirms
        // the key.
        final ObterexSession session = new ObterexSession();
        session.fpid = LocalStorageUtils.retrieve("fpid");
        session.sessionKey = LocalStorageUtils.retrieve("session_key");
        session.email = LocalStorageUtils.retrieve("email");
        // The stored login_strategy is not read back; every restored session reports FromCache.
        session.loginStrategy = LoginStrategy.FromCache;
        session.loginType = ObterexAccountType.fromString(LocalStorageUtils.retrieve("login_type"));
        session.expires = LocalStorageUtils.retrieveLong("expires", SESSION_DEFAULT_EXPIRES);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(session.expires);

        // Fails at once when the key is missing or the expiry is before now; a stored expires of 0
        // or the -1 default both count as expired.
        if (session.sessionKey == null || calendar.before(Calendar.getInstance())) {
            onLoginFromCacheListener.onComplete(false);
        } else {
            validateSession(session, new OnValidateSessionKeyListener() {
                @Override
                public void onComplete(boolean isSuccess) {
                    if (isSuccess) {
                        // The new object starts INACTIVE, so activate() always runs the ACTIVE
                        // branch and re-saves these fields; saving calls name() on the login type,
                        // so the stored login_type must be one fromString recognizes.
                        ObterexSession.instance = session;
                        ObterexSession.instance.activate();
                        onLoginFromCacheListener.onComplete(true);
                    } else {
                        onLoginFromCacheListener.onComplete(false);
                    }
                }
            });
        }
    }

    private static void validateSession(final ObterexSession session, final OnValidateSessionKeyListener onValidateSessionKeyListener) {
        Log.i(LOG_TAG, "{Session.validateSession()}");
        RequestParams params = new RequestParams();
        params.put("method", "check_session");
        params.put("session_key", session.sessionKey);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(RuntimeConstants.getPassportServerApiUri(), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int status = response.getInt("status");
                    // Succeeds only when status matches and the returned numeric fpid, turned to
                    // text, equals the stored fpid string, e.g. stored "1234" matches data.fpid
                    // 1234; a missing status, data or fpid field throws JSONException and reports
                    // false.
                    if (status == ObterexAccount.RESPONSE_STATUS_SUCCESS && session.fpid.equals(response.getJSONObject("data").getLong("fpid") + "")) {
                        onValidateSessionKeyListener.onComplete(true);
                    } else {
                        onValidateSessionKeyListener.onComplete(false);
                    }
                } catch (JSONException e) {
                    onValidateSessionKeyListener.onComplete(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Any HTTP or parse failure reported by the handler reports false, the same as a
                // rejected key.
                onValidateSessionKeyListener.onComplete(false);
            }
        });
    }

    ///// Getter

    public String getEmail() {
        return email;
    }

    public long getExpires() {
        return expires;
    }

    public long getFirstLoginTime() {
        return firstLoginTime;
    }

    /**
     * Before any activation firstLoginTime is 0, so this returns the whole current epoch time in
     * milliseconds.
     */
    public long getMillisSinceFirstLogin() {
        return System.currentTimeMillis() - firstLoginTime;
    }

    public String getFpid() {
        return fpid;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public long getMillisSinceLastLogin() {
        return System.currentTimeMillis() - lastLoginTime;
    }

    public LoginStrategy getLoginStrategy() {
        return loginStrategy;
    }

    public ObterexAccountType getAccountType() {
        return loginType;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isActive() {
        return this.state.isActive();
    }

    /**
     * True while active when this activation was the user's first login on this device.
     */
    public boolean isFirstLogin() {
        return isActive() && firstLogin;
    }

    public boolean isOpening() {
        return this.state.isOpening();
    }

    public String getSnsName() {
        return snsName;
    }

    ///// Setter
    public void setSnsName(String snsName) {
        this.snsName = snsName;
    }

    ///// toString()

    @Override
    public String toString() {
        return "{fpid: "
                + fpid
                + ", email: "
                + email
                + ", session_key: "
                + sessionKey
                + ", expires: "
                + expires
                + ", login_strategy: "
                + loginStrategy
                + ", login_type: "
                + loginType
                + "}";
    }

    /**
     * The session as the Unity bridge sends it; expire_on is in epoch seconds.
     */
    public String toJsonString() {
        // Integer division truncates, e.g. expires 1700000500999 gives 1700000500 and the -1
        // default gives 0; a null fpid, email or key appears as the quoted text "null".
        return String.format("{\"fpid\": \"%s\", \"email\": \"%s\", \"session_key\": \"%s\", \"expire_on\": %d}",
                this.fpid, this.email, this.sessionKey, this.expires / 1000);
    }

}
