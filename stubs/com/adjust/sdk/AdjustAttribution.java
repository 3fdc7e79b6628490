// Stand-in for the Adjust SDK's AdjustAttribution (Adjust 4.x is not available here): where an install came from.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
    public String clickLabel;
    public String network;
    public String trackerName;
    public String campaign;

    @Override
    public String toString() {
        return String.format("tracker name:%s network:%s campaign:%s click label:%s adid:%s",
                trackerName, network, campaign, clickLabel, adid);
    }
}
