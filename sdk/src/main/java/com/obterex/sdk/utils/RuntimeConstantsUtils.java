/*
 * Holds process-wide service endpoints, versions and the environment name as static fields with
 * built-in defaults, which update can overwrite from a settings map and the getters read.
 */
package com.obterex.sdk.utils;

import java.util.Map;

public class RuntimeConstantsUtils {
    private static String passportClientEndpoint = "https://passport.gamevendor.example/client_api.php";
    private static String passportServerEndpoint = "https://passport.gamevendor.example/server_api.php";
    private static String passportVersion = "3";
    private static String configEndpoint = "https://config.gamevendor.example/api/config";
    private static String configVersion = "3.0";
    private static String environment = "production";

    public static void update(Map<String, String> settings) {
        // A null map changes nothing; otherwise only keys that are present overwrite, and a key
        // mapped to null sets its field to null.
        if (settings == null) {
            return;
        }

        if (settings.containsKey("passport_client_api_endpoint")) {
            passportClientEndpoint = settings.get("passport_client_api_endpoint");
        }

        if (settings.containsKey("passport_server_api_endpoint")) {
            passportServerEndpoint = settings.get("passport_server_api_endpoint");
        }

        if (settings.containsKey("passport_version")) {
            passportVersion = settings.get("passport_version");
        }

        if (settings.containsKey("config_endpoint")) {
            configEndpoint = settings.get("config_endpoint");
        }

        if (settings.containsKey("config_version")) {
            configVersion = settings.get("config_version");
        }

        if (settings.containsKey("environment")) {
            environment = settings.get("environment");
        }
    }

    public static String getConfigEndpoint() {
        return configEndpoint;
    }

    public static String getConfigVersion() {
        return configVersion;
    }

    public static String getEnvironment() {
        return environment;
    }

    /**
     * Appends the passport version as a query parameter, so with defaults the result ends in
     * client_api.php?ver=3; the server endpoint gets no such suffix.
     */
    public static String getPassportClientEndpoint() {
        return passportClientEndpoint + "?ver=" + passportVersion;
    }

    public static String getPassportServerEndpoint() {
        return passportServerEndpoint;
    }

    public static String getPassportVersion() {
        return passportVersion;
    }

    /**
     * Exact, case-sensitive match, so Production or a null environment counts as not production.
     */
    public static boolean isProduction() {
        return "production".equals(environment);
    }
}
