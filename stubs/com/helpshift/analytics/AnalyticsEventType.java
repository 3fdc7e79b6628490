// Stand-in for Helpshift's com.helpshift.analytics.AnalyticsEventType (Helpshift SDK 7.x): kinds of analytics events.
package com.helpshift.analytics;

public enum AnalyticsEventType {
    REVIEWED_APP
}
