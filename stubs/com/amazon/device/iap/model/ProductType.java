// Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.device.iap.model.ProductType).
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE
}
