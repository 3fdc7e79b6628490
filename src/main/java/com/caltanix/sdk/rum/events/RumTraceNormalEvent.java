/*
 * Creates a RUM event whose properties are the base ones plus those the caller passes in. A caller
 * key that matches a base key replaces the base value.
 */
package com.caltanix.sdk.rum.events;

import com.caltanix.sdk.proguardkeep.Proguard;
import com.google.gson.JsonObject;

public class RumTraceNormalEvent extends RumBaseEvent implements Proguard {
    public RumTraceNormalEvent(String eventName) {
        super(eventName);
    }

    public RumTraceNormalEvent(String eventName, JsonObject prop) {
        super(eventName);

        try {
            // A null or empty prop leaves only the base properties. The inner try lets the
            // remaining keys be copied if one add throws.
            if (prop != null && prop.size() > 0) {
                for (String key : prop.keySet()) {
                    try {
                        properties.add(key, prop.get(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
