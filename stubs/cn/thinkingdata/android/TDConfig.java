// Stand-in for ThinkingData's TDConfig (the ThinkingData Android SDK is not available here): one config per app id.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class TDConfig {
    private static final Map<String, TDConfig> configs = new ConcurrentHashMap<>();

    public final String appId;
    public final String serverUrl;
    public TimeZone defaultTimeZone = TimeZone.getDefault();

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = configs.get(appId);
        if (config == null) {
            config = new TDConfig(appId, serverUrl);
            configs.put(appId, config);
        }
        return config;
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        defaultTimeZone = timeZone;
    }
}
