/*
 * Holds one row of the PayThroughCargo table: purchase token, server id, sku id and a cargo string
 * under a generated key. toString renders the row as a JSON string whose keys are the column
 * names.
 */
package com.caltanix.sdk.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class PayThroughCargo implements Serializable {

    /**
     * Filled by the database on insert; before that it is 0, and toString still writes that 0.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(columnName = "purchase_token")
    private String purchase_token;

    @DatabaseField(columnName = "server_id")
    private String server_id;

    @DatabaseField(columnName = "sku_id")
    private String sku_id;

    @DatabaseField(columnName = "through_cargo")
    private String through_cargo;


    public String getPurchase_token() {
        return purchase_token;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getSku_id() {
        return sku_id;
    }

    public String getThrough_cargo() {
        return through_cargo;
    }

    public void setPurchase_token(String purchase_token) {
        this.purchase_token = purchase_token;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public void setThrough_cargo(String through_cargo) {
        this.through_cargo = through_cargo;
    }

    /**
     * Every field is written under its own column name. A null field is omitted, because
     * JSONObject.put removes a key given a null value.
     */
    @Override
    public String toString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("purchase_token", purchase_token);
            jsonObject.put("through_cargo", through_cargo);
            jsonObject.put("sku_id", sku_id);
            jsonObject.put("server_id", server_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
