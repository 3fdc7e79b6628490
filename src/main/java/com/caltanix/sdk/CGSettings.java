/*
 * Holds the SDK's startup settings (environment, config version, passport version, config
 * endpoint, platform type) and turns them into a JSON string. Values arrive through the nested
 * Build, whose setters chain and whose builder() copies them, or through productionFactory and
 * sandboxFactory, which set only the environment. All three routes end in selfFactory, the only
 * code that creates and fills an instance. CGSettings has no setters of its own, so a built object
 * changes only by building a new one.
 */
package com.caltanix.sdk;

import android.text.TextUtils;

import com.caltanix.sdk.proguardkeep.Proguard;

import org.json.JSONException;
import org.json.JSONObject;

public class CGSettings implements Proguard {


    public static class Build implements Proguard {

        /**
         * This can be called at any point. Fields never set stay null and are later left out of
         * toJsonString. Each call makes a new CGSettings, so setter calls made afterwards do not
         * affect objects already built.
         */
        public CGSettings builder() {
            return selfFactory(this.mEnviroment, this.mConfigVersion, this.mPassprotVersion, this.mConfigEndpoint, this.mPlatformType);
        }

        private EnviromentType mEnviroment = null;
        private String mConfigEndpoint = null;
        private String mPassprotVersion = null;
        private String mConfigVersion = null;
        private PlatformType mPlatformType = null;

        public Build setConfigEndPoint(String mConfigEndpoint) {
            this.mConfigEndpoint = mConfigEndpoint;
            return this;
        }

        public Build setConfigVersion(String mConfigVersion) {
            this.mConfigVersion = mConfigVersion;
            return this;
        }

        public Build setEnviroment(EnviromentType mEnviroment) {
            this.mEnviroment = mEnviroment;
            return this;
        }

        public Build setPassportVersion(String mPassprotVersion) {
            this.mPassprotVersion = mPassprotVersion;
            return this;
        }

        public Build setPlatformType(PlatformType mPlatformType) {
            this.mPlatformType = mPlatformType;
            return this;
        }
    }


    public enum EnviromentType implements Proguard {
        Sandbox, Production
    }

    public enum PlatformType implements Proguard {
        android, official
    }


    private EnviromentType mEnviroment;
    private String mConfigEndpoint = null;
    private String mPassprotVersion = null;
    private String mConfigVersion = null;
    private PlatformType mPlatformType = null;

    public String getConfigEndpoint() {
        return mConfigEndpoint;
    }

    public String getConfigVersion() {
        return mConfigVersion;
    }

    public EnviromentType getEnviroment() {
        return mEnviroment;
    }

    public String getPassprotVersion() {
        return mPassprotVersion;
    }

    public PlatformType getPlatformType() {
        return mPlatformType;
    }

    private CGSettings() {

    }

    public static CGSettings productionFactory() {
        return selfFactory(EnviromentType.Production, null, null, null, null);
    }

    public static CGSettings sandboxFactory() {
        return selfFactory(EnviromentType.Sandbox, null, null, null, null);
    }

    /**
     * The argument order differs from the field order. Callers pass the values by position, so
     * swapping two String arguments would silently swap those fields.
     */
    private static CGSettings selfFactory(EnviromentType mEnviroment,
                                          String mConfigVersion,
                                          String mPassprotVersion,
                                          String mConfigEndpoint,
                                          PlatformType mPlatformType) {
        CGSettings result = new CGSettings();
        result.mEnviroment = mEnviroment;
        result.mConfigVersion = mConfigVersion;
        result.mPassprotVersion = mPassprotVersion;
        result.mConfigEndpoint = mConfigEndpoint;
        result.mPlatformType = mPlatformType;

        return result;
    }

    /**
     * Enum values are written by name: the environment is lowercased (Production gives
     * "production") and the platform type is written as is (android gives "android"). Null or
     * empty strings are skipped, so sandboxFactory() yields {"enviroment":"sandbox"}.
     */
    public String toJsonString() {

        JSONObject json = new JSONObject();
        try {
            if (mEnviroment != null)
                json.put("enviroment", mEnviroment.name().toLowerCase());

            if (!TextUtils.isEmpty(mConfigVersion))
                json.put("config_version", mConfigVersion);

            if (!TextUtils.isEmpty(mPassprotVersion))
                json.put("passport_version", mPassprotVersion);


            if (!TextUtils.isEmpty(mConfigEndpoint))
                json.put("config_endpoint", mConfigEndpoint);

            if (mPlatformType != null)
                json.put("platform_type", mPlatformType.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
