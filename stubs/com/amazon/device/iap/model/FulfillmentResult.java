// Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.device.iap.model.FulfillmentResult).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
