package com.obterex.sdk.account;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide session persisted through LocalStorageUtils. Its state moves Closed, then Opened,
 * then Active.
 */
public class ObterexSession implements Serializable {
    private static final String KEY_SESSION = "session";
    private static final String KEY_FIRST_LOGIN_MILLIS = "first_login_millis";

    private static ObterexSession instance =
            (ObterexSession) LocalStorageUtils.readObject(KEY_SESSION);

    static {
        // A restored copy is forced to Closed and marked as cached, so open() must check it with
        // the server before it can become Active.
        if (instance == null) {
            instance = new ObterexSession();
        } else {
            instance.isFromCache = true;
            instance.state = State.Closed;
       }
    }

    private String fpid;
    private ObterexAccountType accountType;
    private String sessionKey;
    private long expireOn;

    private String email;

    private String snsId;
    private String snsName;
    private String snsAccessToken;

    private boolean isFromCache = false;
    private State state = State.Closed;

    private long firstLoginMillis;

    private enum State {
        Closed,
        Opened,
        Active
    }

    private ObterexSession() {
    }

    public static ObterexSession getInstance() {
        return instance;
    }

    private void save() {
        LocalStorageUtils.writeObject(KEY_SESSION, this);
        this.saveFirstLoginIfNeeded();
    }

    private void clear() {
        LocalStorageUtils.wipe(KEY_SESSION);
        this.fpid = null;
        this.sessionKey = null;
        this.expireOn = 0;
        this.email = null;
        this.accountType = null;
        this.snsName = null;
        this.snsAccessToken = null;
        this.isFromCache = false;
    }

    /**
     * Unlike deactive(), this returns to Closed and notifies the delegate of logout. deactive()
     * keeps Opened so a new login can follow without open().
     */
    public void close() {
        this.state = State.Closed;
        this.clear();
        ObterexAccount.getInstance().onLogout();
    }

    public void deactive() {
        this.state = State.Opened;
        this.clear();
    }

    public void open() {
        if (isOpened()) return;

        // Only a cached session with fpid, key and a positive expiry is checked; any other session
        // opens logged out.
        if (!isFromCache || this.fpid == null || this.sessionKey == null || this.expireOn <= 0) {
            state = State.Opened;
            ObterexAccount.getInstance().onOpenSession(false);
        } else {
            Calendar expireTime = Calendar.getInstance();
            // expireOn is stored in epoch seconds, so it is multiplied by 1000 for Calendar.
            expireTime.setTimeInMillis(this.expireOn * 1000);

            if (expireTime.after(Calendar.getInstance())) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("method", "check_session");
                parameters.put("session_key", this.sessionKey);

                RequestHelper.request(parameters, true, new RequestHelper.OnRequestListener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // The server must echo the same fpid; a mismatch opens logged out.
                            if (ObterexSession.this.fpid.equals(data.getString("fpid"))) {
                                // New expiry is now in seconds plus expire_in, e.g. now 1000 s
                                // with expire_in 3600 gives 4600.
                                ObterexSession.this.expireOn = System.currentTimeMillis() / 1000 + data.getLong("expire_in");
                                ObterexSession.this.state = State.Active;

                                ObterexAccount.getInstance().onLoginSuccess(instance);
                                ObterexAccount.getInstance().onOpenSession(true);
                            } else {
                                ObterexAccount.getInstance().onOpenSession(false);
                            }
                        } catch (JSONException e) {
                            ObterexAccount.getInstance().onOpenSession(false);
                        }
                    }

                    @Override
                    public void onError(ObterexError error) {
                        ObterexAccount.getInstance().onOpenSession(false);
                    }
                });
            } else {
                state = State.Opened;
                ObterexAccount.getInstance().onOpenSession(false);
            }
        }
    }

    /**
     * Needs an opened session. Whether a user was active at call time decides if the result is
     * reported as a login or as a bind.
     */
    public void authenticate(final ObterexAccountType accountType, Map<String, String> parameters) {
        if (!isOpened()) return;

        final boolean oldStateIsActive = isActive();

        if (accountType.getGroup().equals(ObterexAccountType.Group.Social)) {
            // Social details are stored before the request and kept even if it fails.
            snsId = parameters.get("platform_id");
            snsName = parameters.get("platform_name");
            snsAccessToken = parameters.get("access_token");
        }

        RequestHelper.request(parameters, new RequestHelper.OnRequestListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    instance.accountType = accountType;
                    instance.fpid = data.getString("fpid");
                    instance.sessionKey = data.getString("session_key");
                    instance.expireOn = System.currentTimeMillis() / 1000 + data.getLong("session_expire_in");
                    if (data.has("email")) instance.email = data.getString("email");
                    instance.state = State.Active;
                    save();

                    if (!oldStateIsActive) {
                        ObterexAccount.getInstance().onLoginSuccess(instance);
                    } else {
                        ObterexAccount.getInstance().onBindAccountSuccess(instance);
                    }
                } catch (JSONException e) {
                    if (!oldStateIsActive) {
                        ObterexAccount.getInstance().onLoginError(ObterexError.FailedToParseAccountResponse);
                    } else {
                        ObterexAccount.getInstance().onBindAccountError(ObterexError.FailedToParseAccountResponse);
                    }
                }
            }

            @Override
            public void onError(ObterexError error) {
                if (!oldStateIsActive) {
                    ObterexAccount.getInstance().onLoginError(error);
                } else {
                    ObterexAccount.getInstance().onBindAccountError(error);
                }
            }
        });
    }

    /**
     * Records the first successful login time once per storage; a stored 0 means none has been
     * recorded yet.
     */
    private void saveFirstLoginIfNeeded() {
        if (!isActive()) return;

        this.firstLoginMillis = LocalStorageUtils.retrieveLong(KEY_FIRST_LOGIN_MILLIS, 0);
        if (this.firstLoginMillis == 0) {
            this.firstLoginMillis = System.currentTimeMillis();
            LocalStorageUtils.save(KEY_FIRST_LOGIN_MILLIS, this.firstLoginMillis);
        }
    }

    /**
     * True only while active and before any first-login time has been stored.
     */
    public boolean isFirstLogin() {
        if (!isActive()) return false;

        this.firstLoginMillis = LocalStorageUtils.retrieveLong(KEY_FIRST_LOGIN_MILLIS, 0);
        if (this.firstLoginMillis == 0) {
            return true;
        }

        return false;
    }

    public boolean isActive() {
        return this.state.equals(State.Active);
    }

    public boolean isOpened() {
        return !this.state.equals(State.Closed);
    }

    public String getFpid() {
        return fpid;
    }

    public ObterexAccountType getAccountType() {
        return accountType;
    }

    public String getSnsName() {
        return snsName;
    }

    public long getFirstLoginMillis() {
        return firstLoginMillis;
    }

    @Override
    public String toString() {
        return String.format("{fpid=%s, session_key=%s, expires=%d}", this.fpid, this.sessionKey, this.expireOn);
    }

    public String toJsonString() {
        return String.format("{\"fpid\": \"%s\", \"email\": \"%s\", \"session_key\": \"%s\", \"expire_on\": %d}",
                this.fpid, this.email, this.sessionKey, this.expireOn);
    }
}
