/*
 * Maps each sign-in kind to a group that supplies the server login method name, plus a short
 * platform code: each social kind carries its own code and the others share "fp". fromString turns
 * a stored name back into a constant, which is how the session rebuilds its saved login type.
 */
package com.obterex.sdk.account;

public enum ObterexAccountType {
    Express(AccountTypeGroup.Express),
    Email(AccountTypeGroup.Email),
    MobileNumber(AccountTypeGroup.MobileNumber),

    Facebook(AccountTypeGroup.Social, "fb"),
    VK(AccountTypeGroup.Social, "vk"),
    WeChat(AccountTypeGroup.Social, "wx"),
    GooglePlus(AccountTypeGroup.Social, "gp");

    public enum AccountTypeGroup {
        Express("express_signin"),
        Email("signin"),
        MobileNumber("todo"),
        Social("login_with_sns");

        private final String loginApi;

        AccountTypeGroup(String loginApi) {
            this.loginApi = loginApi;
        }
    }

    private final AccountTypeGroup group;
    private final String platform;

    ObterexAccountType(AccountTypeGroup group) {
        this.group = group;
        this.platform = "fp";
    }

    ObterexAccountType(AccountTypeGroup group, String platform) {
        this.group = group;
        this.platform = platform;
    }

    public AccountTypeGroup getAccountTypeGroup() {
        return group;
    }

    public String getLoginApi() {
        return group.loginApi;
    }

    /**
     * The same group as {@link #getAccountTypeGroup()}.
     */
    public AccountTypeGroup getGroup() {
        return group;
    }

    /**
     * The same server method as {@link #getLoginApi()}.
     */
    public String getApi() {
        return group.loginApi;
    }

    /**
     * Returns null for every non-social group; otherwise the constant's name, e.g. "WeChat", not
     * its platform code "wx".
     */
    public String getSocialType() {
        if (!group.equals(AccountTypeGroup.Social)) {
            return null;
        }
        return this.name();
    }

    public String getSocialPlatform() {
        return platform;
    }

    public static ObterexAccountType fromString(String type) {
        if (type == null) {
            return null;
        }
        // Matching ignores case, and each case equals a constant's name in lower case, so any
        // name() output round-trips, e.g. "GooglePlus" to "googleplus" to GooglePlus; unmatched
        // text returns null, as null input does.
        switch (type.toLowerCase()) {
            case "express":
                return Express;
            case "email":
                return Email;
            case "mobilenumber":
                return MobileNumber;
            case "facebook":
                return Facebook;
            case "vk":
                return VK;
            case "wechat":
                return WeChat;
            case "googleplus":
                return GooglePlus;
        }
        return null;
    }
}
