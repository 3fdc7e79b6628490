/*
 * Decides for each event whether RUM data is uploaded. applyConfig loads a sample rate and
 * optional event, service-name and user lists, then fixes a device-level sampled-out flag. That
 * flag is persisted in local storage and reused until the configured rate changes. shouldTrace
 * checks the user black list first, then the user, event and service-name white lists, and
 * otherwise falls back to the stored flag.
 */
package com.caltanix.sdk.rum;

import com.caltanix.sdk.rum.events.RumBaseEvent;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RumSampler {

    private static final RumSampler instance = new RumSampler();
    public static RumSampler getInstance() {
        return instance;
    }

    /**
     * With the default rate 1.0, factor is 10 and a draw of 1..10 never exceeds 10, so nothing is
     * sampled out.
     */
    private double sampleRate = 1.0;
    private ArrayList<String> eventWhiteList = null;
    private ArrayList<String> serviceNameWhiteList = null;
    private ArrayList<String> userWhiteList = null;
    private ArrayList<String> userBlackList = null;
    private boolean sampledOut = false;

    /**
     * Counts the digits after the point in Double.toString: 0.25 gives 2 and 1.0 gives 1.
     */
    private int countDecimals(double value) {
        String str = Double.toString(value);
        int point = str.indexOf('.');
        return point < 0 ? 0 : str.length() - point - 1;
    }

    private ArrayList<String> parseStringList(JSONArray array) {
        if (array != null) {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                String str = array.optString(i);
                if (str != null) {
                    list.add(str);
                }
            }
            return list;
        }
        return null;
    }

    private boolean checkSampling() {
        boolean sampledOut = LocalStorageUtils.retrieveBoolean(ContextUtils.getCurrentActivity(), "rum_is_sampled_out", false);
        float rate = LocalStorageUtils.retrieveFloat(ContextUtils.getCurrentActivity(), "rum_sample_rate", 1.0f);
        // The rate is compared as a float because that is how it is stored; an unchanged rate
        // reuses the saved flag, so the device stays in or out across launches.
        if (rate == (float) this.sampleRate) {
            return sampledOut;
        } else {
            int factor = (int) Math.pow(10, countDecimals(this.sampleRate));
            Random rand = new Random();
            // For rate 0.25, factor is 100 and the draw is 1..100; the device is sampled out when
            // the draw exceeds 25, which keeps about a quarter of devices.
            sampledOut = rand.nextInt(factor) + 1 > this.sampleRate * factor;
            LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "rum_is_sampled_out", sampledOut);
            LocalStorageUtils.save(ContextUtils.getCurrentActivity(), "rum_sample_rate", (float)this.sampleRate);
            return sampledOut;
        }
    }

    public void applyConfig(JSONObject sampling) throws Exception {
        if (sampling != null) {
            if (sampling.has("sample_rate")) {
                // A sample_rate that is not a number falls back to 1.0 through optDouble.
                sampleRate = sampling.optDouble("sample_rate", 1.0);
            }

            // Each call replaces all four lists; a missing key leaves that list null, which
            // disables its check.
            this.eventWhiteList = parseStringList(sampling.optJSONArray("event_white_list"));
            this.serviceNameWhiteList = parseStringList(sampling.optJSONArray("service_name_white_list"));
            this.userWhiteList = parseStringList(sampling.optJSONArray("user_white_list"));
            this.userBlackList = parseStringList(sampling.optJSONArray("user_black_list"));
        }

        this.sampledOut = checkSampling();
    }

    public boolean shouldTrace(RumBaseEvent event) {
        // Events without attributes or properties skip every list and use only the device flag.
        if (event.getAttributes() == null || event.getProperties() == null) {
            return !this.sampledOut;
        }

        JsonObject attributes = event.getAttributes();
        if (attributes != null && !attributes.isJsonNull() && attributes.has("user_id")) {
            JsonElement element = attributes.get("user_id");
            if (!element.isJsonNull()) {
                String userId = element.getAsString();
                // The black list is checked before the white list, so a user on both lists is
                // dropped; empty ids never match.
                if (this.userBlackList != null && !userId.isEmpty() && this.userBlackList.contains(userId)) {
                    return false;
                }
                if (this.userWhiteList != null && !userId.isEmpty() && this.userWhiteList.contains(userId)) {
                    return true;
                }
            }
        }

        // The event name comes from the "event" attribute and can only force tracing on, never
        // off.
        if (!attributes.isJsonNull() && attributes.has("event")) {
            String eventName = attributes.get("event").getAsString();
            if (this.eventWhiteList != null && !eventName.isEmpty() && this.eventWhiteList.contains(eventName)) {
                return true;
            }
        }

        if (event.getProperties().has("service_name")) {
            JsonElement element = event.getProperties().get("service_name");
            if (element != null && !element.isJsonNull()) {
                String serviceName = element.getAsString();
                if (this.serviceNameWhiteList != null && !serviceName.isEmpty() && this.serviceNameWhiteList.contains(serviceName)) {
                    return true;
                }
            }
        }

        // No list matched, so the stored device flag decides.
        return !this.sampledOut;
    }
}
