// Stand-in for the Facebook Android SDK's com.facebook.appevents.AppEventsLogger: keeps each logged app event where a test can read it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEventsLogger {
    /**
     * The logged events, as the app events endpoint receives them: "_eventName", "_valueToSum" and the parameters.
     */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        log(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        logPurchase(purchaseAmount, currency, null);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString("fb_currency", currency.getCurrencyCode());
        log("fb_mobile_purchase", purchaseAmount.doubleValue(), params);
    }

    private void log(String eventName, Double valueToSum, Bundle parameters) {
        try {
            JSONObject event = new JSONObject().put("_eventName", eventName);
            if (valueToSum != null) {
                event.put("_valueToSum", valueToSum);
            }
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    event.put(key, parameters.get(key));
                }
            }
            events.add(event);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
