package com.obterex.sdk.account;

/**
 * Account kinds. The group selects the server "method"; platform is the prefix used in
 * platform_id, and it is "fp" for the non-social kinds.
 */
public enum ObterexAccountType {
    Express(Group.Express),
    Email(Group.Email),
    MobileNumber(Group.MobileNumber),
    Facebook(Group.Social, "fb"),
    VK(Group.Social, "vk"),
    WeChat(Group.Social, "wx"),
    GooglePlus(Group.Social, "gp");

    private final Group group;
    private final String platform;

    private ObterexAccountType(Group group) {
        this.group = group;
        this.platform = "fp";
    }

    private ObterexAccountType(Group group, String platform) {
        this.group = group;
        this.platform = platform;
    }

    public Group getGroup() {
        return this.group;
    }

    public String getApi() {
        return this.group.api;
    }

    /**
     * Social kinds pass their enum name, e.g. "Facebook", as social_type; other kinds return null.
     */
    public String getSocialType() {
        if (this.group.equals(Group.Social)) {
            return this.name();
        }

        return null;
    }

    public String getSocialPlatform() {
        return this.platform;
    }

    /**
     * Matching ignores case and expects names without separators, e.g. "GooglePlus" or
     * "googleplus". Null or unknown input returns null.
     */
    public static ObterexAccountType fromString(String typeString) {
        ObterexAccountType accountType = null;
        if (typeString == null) {
            accountType = null;
        } else {
            switch (typeString.toLowerCase()) {
                case "express":
                    accountType = Express;
                    break;
                case "email":
                    accountType = Email;
                    break;
                case "mobilenumber":
                    accountType = MobileNumber;
                    break;
                case "facebook":
                    accountType = Facebook;
                    break;
                case "vk":
                    accountType = VK;
                    break;
                case "wechat":
                    accountType = WeChat;
                    break;
                case "googleplus":
                    accountType = GooglePlus;
                    break;
            }
        }

        return accountType;
    }

    /**
     * Each group carries the "method" value sent to the account server.
     */
    public static enum Group {
        Express("express_signin"),
        Email("signin"),
        MobileNumber("todo"),
        Social("login_with_sns");

        private final String api;

        private Group(String api) {
            this.api = api;
        }
    }
}
