/*
 * Holds one row of the AmazonIapBean table: eight string columns plus a database-generated integer
 * key. Callers fill the fields through the setters before saving. toString renders the row as a
 * JSON string whose keys partly differ from the column names.
 */
package com.caltanix.sdk.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class AmazonIapBean implements Serializable {

    @DatabaseField(columnName = "amazon_user_id")
    private String amazonUserId;
    /**
     * Assigned by the database on insert because of generatedId; it stays 0 on a bean that has not
     * been saved.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(columnName = "marketplace")
    private String marketplace;
    @DatabaseField(columnName = "receipt_id")
    private String receiptId;
    @DatabaseField(columnName = "request_id")
    private String requestId;
    @DatabaseField(columnName = "server_id")
    private String serverId;
    @DatabaseField(columnName = "sku")
    private String sku;
    @DatabaseField(columnName = "through_cargo")
    private String throughCargo;
    /**
     * The Java field is uid, but the column is fp_id, and toString also writes it under fp_id.
     */
    @DatabaseField(columnName = "fp_id")
    private String uid;


    public String getAmazonUserId() {
        return amazonUserId;
    }

    public String getMarketplace() {
        return marketplace;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSku() {
        return sku;
    }

    public String getThroughCargo() {
        return throughCargo;
    }

    public String getUid() {
        return uid;
    }

    public void setAmazonUserId(String amazonUserId) {
        this.amazonUserId = amazonUserId;
    }

    public void setMarketplace(String marketplace) {
        this.marketplace = marketplace;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Writes the same sku field as setSku. Either setter ends up under the sku_id key in toString.
     */
    public void setSkuId(String sku) {
        this.sku = sku;
    }

    public void setThroughCargo(String throughCargo) {
        this.throughCargo = throughCargo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Readers of this text must use these keys: sku appears as sku_id and marketplace as
     * market_place, unlike their column names. A null field is left out, because JSONObject.put
     * with a null value removes the key.
     */
    @Override
    public String toString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("fp_id", uid);
            jsonObject.put("receipt_id", receiptId);
            jsonObject.put("through_cargo", throughCargo);
            jsonObject.put("sku_id", sku);
            jsonObject.put("server_id", serverId);
            jsonObject.put("request_id", requestId);
            jsonObject.put("amazon_user_id", amazonUserId);
            jsonObject.put("market_place", marketplace);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
