/*
 * Holds one row of the BiBean table: a JSON payload string, an fpid, a tag and a timestamp under a
 * generated key. toString gives the row back as a JSON string.
 */
package com.caltanix.sdk.db.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class BiBean implements Serializable {

    @DatabaseField(columnName = "bi_json")
    private String bi_json;

    @DatabaseField(columnName = "fpid")
    private String fpid;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(columnName = "tag")
    private String tag;

    /**
     * The column default is 0, which matches the Java default for a long that was never set.
     */
    @DatabaseField(columnName = "time_stamp", defaultValue = "0")
    private long time_stamp;

    public String getBi_json() {
        return bi_json;
    }

    public String getFpid() {
        return fpid;
    }

    public int getId() {
        return id;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setBiJson(String biJson) {
        bi_json = biJson;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTimeStamp(long timeStamp) {
        time_stamp = timeStamp;
    }

    /**
     * bi_json is added as a plain string, so it appears escaped inside the output, not as a nested
     * object. fpid is added only when non-empty. A null tag or bi_json is dropped by
     * JSONObject.put.
     */
    @Override
    public String toString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("time_stamp", time_stamp);
            jsonObject.put("bi_json", bi_json);
            jsonObject.put("tag", tag);
            if (!TextUtils.isEmpty(fpid))
                jsonObject.put("fpid", fpid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
