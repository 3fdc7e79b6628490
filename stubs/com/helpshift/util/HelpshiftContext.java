// Stand-in for Helpshift's com.helpshift.util.HelpshiftContext (Helpshift SDK 7.x): its core API keeps the analytics
// events pushed to it and answers Helpshift's app settings (none are set here).
package com.helpshift.util;

import com.helpshift.analytics.AnalyticsEventType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HelpshiftContext {
    private static final CoreApi coreApi = new CoreApi();

    public static CoreApi getCoreApi() {
        return coreApi;
    }

    public static class CoreApi {
        private final AnalyticsEventDM analyticsEventDM = new AnalyticsEventDM();
        private final SDKConfigurationDM sdkConfigurationDM = new SDKConfigurationDM();

        public AnalyticsEventDM getAnalyticsEventDM() {
            return analyticsEventDM;
        }

        public SDKConfigurationDM getSDKConfigurationDM() {
            return sdkConfigurationDM;
        }
    }

    public static class AnalyticsEventDM {
        // {AnalyticsEventType, Map data} for each event pushed
        public final List<Object[]> events = new CopyOnWriteArrayList<>();

        public void pushEvent(AnalyticsEventType type, Map<String, Object> data) {
            events.add(new Object[]{type, data});
        }
    }

    public static class SDKConfigurationDM {
        public final Map<String, String> values = new HashMap<>();

        public String getString(String key) {
            return values.get(key);
        }
    }
}
