package com.obterex.stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the passport (account) server, served by {@link GameServer}: the client API
 * ({@code retrieve_signin_methods}, {@code express_signin}, {@code signup}, {@code signin},
 * {@code reset_password}, {@code login_with_sns}) and the server API ({@code check_session}).
 * Accounts and sessions live in memory. Answers are {@code {"status":1,"data":{...}}} or
 * {@code {"status":0,"error":<code>}} with the SDK's error codes; sessions last
 * {@link #SESSION_EXPIRE_IN_MILLIS} milliseconds.
 */
final class Passport {

    /** How long a session lasts, in milliseconds, as session_expire_in tells it. */
    static final long SESSION_EXPIRE_IN_MILLIS = 24 * 3600 * 1000L;

    static final int WRONG_GAME_ID = 1103;
    static final int WRONG_EMAIL = 1104;
    static final int WRONG_GUID = 1106;
    static final int EMAIL_EXISTED = 1107;
    static final int ACCOUNT_BOUND = 1109;
    static final int EMAIL_NOT_FOUND = 1110;
    static final int LOGIN_FAILED = 1111;
    static final int PASSWORD_LENGTH = 1112;
    static final int WRONG_LOGIN_PARAMS = 1204;
    static final int ACCOUNT_BOUND_TO_OTHER = 1206;
    static final int UNKNOWN_METHOD = 9999;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static final class Account {
        final long fpid;
        String email;
        String password;

        Account(long fpid) {
            this.fpid = fpid;
        }
    }

    private static final class Session {
        final long fpid;
        final long expiresAt;

        Session(long fpid, long expiresAt) {
            this.fpid = fpid;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, String> gameKeys;
    private final String[] signinMethods = {"express", "email", "facebook", "vk", "googleplus"};
    private long nextFpid = 100001;
    private final Map<Long, Account> accounts = new HashMap<Long, Account>();
    private final Map<String, Long> byDevice = new HashMap<String, Long>();
    private final Map<String, Long> byEmail = new HashMap<String, Long>();
    private final Map<String, Long> byPlatformId = new HashMap<String, Long>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();

    Passport(Map<String, String> gameKeys) {
        this.gameKeys = gameKeys;
    }

    /** The client API: the form's "method" names the call. */
    synchronized JSONObject client(Map<String, String> form) throws JSONException {
        if (!gameKeys.containsKey(form.get("game_id"))) {
            return error(WRONG_GAME_ID);
        }
        String method = String.valueOf(form.get("method"));
        switch (method) {
            case "retrieve_signin_methods":
                return ok(new JSONObject().put("signin_methods", new JSONArray(signinMethods)));
            case "express_signin":
                return expressSignin(form);
            case "signup":
                return signup(form);
            case "signin":
                return signin(form);
            case "reset_password":
                return resetPassword(form);
            case "login_with_sns":
                return loginWithSns(form);
            default:
                return error(UNKNOWN_METHOD);
        }
    }

    /** The server API: check_session answers the session's fpid while it lasts. */
    synchronized JSONObject server(Map<String, String> form) throws JSONException {
        Session session = sessions.get(form.get("session_key"));
        if (!"check_session".equals(form.get("method")) || session == null
                || session.expiresAt < System.currentTimeMillis()) {
            return error(LOGIN_FAILED);
        }
        return ok(new JSONObject().put("fpid", session.fpid));
    }

    private JSONObject expressSignin(Map<String, String> form) throws JSONException {
        String device = form.containsKey("guid") ? form.get("guid") : form.get("android_id");
        if (device == null || device.isEmpty()) {
            return error(WRONG_GUID);
        }
        Long fpid = byDevice.get(device);
        if (fpid == null) {
            fpid = newAccount().fpid;
            byDevice.put(device, fpid);
        }
        return signedIn(accounts.get(fpid));
    }

    private JSONObject signup(Map<String, String> form) throws JSONException {
        String email = form.get("email");
        String password = form.get("password");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return error(WRONG_EMAIL);
        }
        if (password == null || password.length() < 6 || password.length() > 20) {
            return error(PASSWORD_LENGTH);
        }
        if (byEmail.containsKey(email)) {
            return error(EMAIL_EXISTED);
        }
        Account account;
        if (form.containsKey("fpid")) {
            // binds the email to that account
            account = accounts.get(parseFpid(form.get("fpid")));
            if (account == null) {
                return error(WRONG_LOGIN_PARAMS);
            }
            if (account.email != null) {
                return error(ACCOUNT_BOUND);
            }
        } else {
            account = newAccount();
        }
        account.email = email;
        account.password = password;
        byEmail.put(email, account.fpid);
        return signedIn(account);
    }

    private JSONObject signin(Map<String, String> form) throws JSONException {
        Long fpid = byEmail.get(form.get("email"));
        if (fpid == null || !accounts.get(fpid).password.equals(form.get("password"))) {
            return error(LOGIN_FAILED);
        }
        return signedIn(accounts.get(fpid));
    }

    private JSONObject resetPassword(Map<String, String> form) throws JSONException {
        Long fpid = byEmail.get(form.get("email"));
        if (fpid == null) {
            return error(EMAIL_NOT_FOUND);
        }
        // the new password goes out by email: the account's password is replaced
        accounts.get(fpid).password = UUID.randomUUID().toString().substring(0, 8);
        return ok(new JSONObject().put("fpid", fpid));
    }

    private JSONObject loginWithSns(Map<String, String> form) throws JSONException {
        String platformId = form.get("platform_id");
        if (platformId == null || !platformId.matches("[a-z]+:.+") || form.get("access_token") == null) {
            return error(WRONG_LOGIN_PARAMS);
        }
        Long bound = byPlatformId.get(platformId);
        Account account;
        if (form.containsKey("fpid")) {
            // binds the platform account to that account
            account = accounts.get(parseFpid(form.get("fpid")));
            if (account == null) {
                return error(WRONG_LOGIN_PARAMS);
            }
            if (bound != null && bound != account.fpid) {
                return error(ACCOUNT_BOUND_TO_OTHER);
            }
        } else {
            account = bound != null ? accounts.get(bound) : newAccount();
        }
        byPlatformId.put(platformId, account.fpid);
        String email = form.get("platform_email");
        if (account.email == null && email != null && !email.isEmpty()) {
            account.email = email;
        }
        return signedIn(account);
    }

    private Account newAccount() {
        Account account = new Account(nextFpid++);
        accounts.put(account.fpid, account);
        return account;
    }

    private static long parseFpid(String fpid) {
        try {
            return Long.parseLong(fpid);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private JSONObject signedIn(Account account) throws JSONException {
        String sessionKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionKey, new Session(account.fpid, System.currentTimeMillis() + SESSION_EXPIRE_IN_MILLIS));
        return ok(new JSONObject()
                .put("fpid", String.valueOf(account.fpid))
                .put("session_key", sessionKey)
                .put("session_expire_in", SESSION_EXPIRE_IN_MILLIS)
                .put("email", account.email == null ? JSONObject.NULL : account.email));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", 1).put("data", data);
    }

    private static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("status", 0).put("error", code);
    }
}
