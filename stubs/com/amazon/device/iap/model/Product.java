// Stand-in for the Amazon Appstore in-app purchasing SDK (com.amazon.device.iap.model.Product): a product the Appstore sells.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Product {
    private final String sku;
    private final ProductType productType;
    private final String title;
    private final String price;

    public Product(String sku, ProductType productType, String title, String price) {
        this.sku = sku;
        this.productType = productType;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sku", sku);
        json.put("productType", productType);
        json.put("title", title);
        json.put("price", price);
        return json;
    }
}
