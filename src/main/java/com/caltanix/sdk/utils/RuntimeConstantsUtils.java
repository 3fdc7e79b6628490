package com.caltanix.sdk.utils;

import android.text.TextUtils;

import com.caltanix.sdk.CGSettings;
import com.caltanix.sdk.proguardkeep.Proguard;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * RuntimeConstantsUtils
 * Holds the runtime settings of the SDK: environment, versions, endpoints and common request headers.
 * Every value has a usable default before {@link #update(CGSettings)} runs.
 */
public class RuntimeConstantsUtils implements Proguard {

    private static final String ENV_PLACEHOLDER = "${env}";

    private static final String DEFAULT_CONFIG_ENDPOINT = "https://fpcs${env}.caltanix.example/config";

    private static final String CDN_URL_PRODUCTION = "https://cdn.caltanix.example/fpcs/android/production.json";
    private static final String CDN_URL_SANDBOX = "https://cdn.caltanix.example/fpcs/android/sandbox.json";
    private static final String CDN_BACKUP_URL_PRODUCTION = "https://cdn-backup.caltanix.example/fpcs/android/production.json";
    private static final String CDN_BACKUP_URL_SANDBOX = "https://cdn-backup.caltanix.example/fpcs/android/sandbox.json";

    private static final String PASSPORT_CLIENT_ENDPOINT = "https://passport.caltanix.example/client_api.php?ver=";
    private static final String PASSPORT_SERVER_ENDPOINT = "https://passport.caltanix.example/server_api.php";

    private static volatile String environment = "sandbox";
    private static volatile String configVersion = "4.0";
    private static volatile String passportVersion = "3";
    private static volatile String configEndpoint = DEFAULT_CONFIG_ENDPOINT;
    private static volatile String configEndpointBackup = null;
    private static volatile boolean useBackup = false;
    private static volatile String platform = CGSettings.PlatformType.android.name();
    private static volatile String passportClientEndpoint = PASSPORT_CLIENT_ENDPOINT;
    private static volatile String passportServerEndpoint = PASSPORT_SERVER_ENDPOINT;

    private static final Map<String, String> requestHeader = new HashMap<>();

    public static void update(CGSettings settings) {
        if (settings == null) {
            return;
        }
        if (settings.getEnviroment() != null) {
            environment = settings.getEnviroment().name().toLowerCase(Locale.US);
        }
        if (!TextUtils.isEmpty(settings.getConfigVersion())) {
            configVersion = settings.getConfigVersion();
        }
        if (!TextUtils.isEmpty(settings.getPassprotVersion())) {
            passportVersion = settings.getPassprotVersion();
        }
        if (!TextUtils.isEmpty(settings.getConfigEndpoint())) {
            configEndpoint = settings.getConfigEndpoint();
        }
        if (settings.getPlatformType() != null) {
            platform = settings.getPlatformType().name();
        }
    }

    /**
     * @return "production" or "sandbox"
     */
    public static String getEnvironment() {
        return environment;
    }

    public static String getConfigVersion() {
        return configVersion;
    }

    public static String getPlatform() {
        return platform;
    }

    /**
     * Returns the config server URL, with the {@code ${env}} placeholder (if any) replaced
     * by "-prod" for production and "-sandbox" otherwise.
     */
    public static String getConfigEndpoint(String env) {
        String endpoint = configEndpoint;
        if (TextUtils.isEmpty(endpoint)) {
            endpoint = DEFAULT_CONFIG_ENDPOINT;
        }
        String suffix = "production".equalsIgnoreCase(env) ? "-prod" : "-sandbox";
        return endpoint.replace(ENV_PLACEHOLDER, suffix);
    }

    public static void setConfigEndpoint(String endpoint) {
        configEndpoint = endpoint;
    }

    public static String getConfigEndpointBackup() {
        return configEndpointBackup;
    }

    public static void setConfigEndpointBackup(String endpointBackup) {
        configEndpointBackup = endpointBackup;
    }

    public static boolean isUseBackup() {
        return useBackup;
    }

    public static void setUseBackup(boolean backup) {
        useBackup = backup;
    }

    public static String getCdnUrl(boolean isProduction) {
        return isProduction ? CDN_URL_PRODUCTION : CDN_URL_SANDBOX;
    }

    public static String getCdnbackUpUrl(boolean isProduction) {
        return isProduction ? CDN_BACKUP_URL_PRODUCTION : CDN_BACKUP_URL_SANDBOX;
    }

    /**
     * Adds the given headers to those sent with every SDK request.
     */
    public static void setRequestHeaderHM(HashMap<String, String> headers) {
        if (headers == null) {
            return;
        }
        synchronized (requestHeader) {
            requestHeader.putAll(headers);
        }
    }

    /**
     * @return a copy of the headers sent with every SDK request
     */
    public static Map<String, String> getRequestHeader() {
        synchronized (requestHeader) {
            return new HashMap<>(requestHeader);
        }
    }

    public static String getPassportClientEndpoint() {
        return passportClientEndpoint + passportVersion;
    }

    /**
     * @param endpoint the passport client URL up to the version, which is appended to it
     */
    public static void setPassportClientEndpoint(String endpoint) {
        passportClientEndpoint = endpoint;
    }

    public static String getPassportServerEndpoint() {
        return passportServerEndpoint;
    }

    public static void setPassportServerEndpoint(String endpoint) {
        passportServerEndpoint = endpoint;
    }

    /**
     * @return the ISO 639 language code of the device locale
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
